/*
 * Robolectric UI tests drive the coach's team screens from start to finish. Each test signs in
 * through myTeams, moves between activities with helpers from CoachTest, and then checks both the
 * views and the backend store those screens wrote to. teamSettings and invitePlayers build on
 * myTeams, so every test starts from the My Teams list. Store reads and edits happen inside
 * synchronized blocks on the store object, and one test holds that monitor while clicking so the
 * screen still sees the team loading. Many assertions index teams, invitations and members by
 * position, so they depend on the fixture's order.
 */
package solderel.topya.coach;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import solderel.topya.R;
import solderel.topya.coach.leaderboard.CoachInfoActivity;
import solderel.topya.coach.leaderboard.CoachInfoFragmentOne;
import solderel.topya.coach.leaderboard.CoachInfoFragmentThree;
import solderel.topya.coach.leaderboard.CoachInfoFragmentTwo;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.coach.my_teams.CoachMyTeamsActivity;
import solderel.topya.coach.my_teams.CoachMyTeamsAddNewTeam;
import solderel.topya.coach.my_teams.info.AddAnotherCoachMembersActivity;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoActivity;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoProfileSettings;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoInvitePlayerActivity;
import solderel.topya.coach.my_teams.info.GetContactsActivity;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoFragmentOne;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoFragmentTwo;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stand_in.Data;
import stand_in.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;

public class CoachTeamsTest extends CoachTest {

    /**
     * Signs in with fixed coach credentials, clicks the first dashboard row and returns the My
     * Teams activity. Every test passes through here, so a change to the login fixture or the
     * dashboard layout affects all of them.
     */
    private CoachMyTeamsActivity myTeams() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        click(home.findViewById(R.id.row1_coach));
        return waitFor(CoachMyTeamsActivity.class);
    }

    /** Riverside U12 from My Teams, then its settings from the team's title. */
    private CoachMyTeamsInfoProfileSettings teamSettings(CoachMyTeamsActivity teams) {
        click(row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12"));
        // The team's title view on the info screen is the entry to its settings, so the click
        // targets mainTitle and not a menu item.
        click(waitFor(CoachMyTeamsInfoActivity.class).findViewById(R.id.mainTitle));
        return waitFor(CoachMyTeamsInfoProfileSettings.class);
    }

    @Test
    public void myTeamsListsTheCoachesTeams() {
        CoachMyTeamsActivity teams = myTeams();
        View row = row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12");
        // The subtitle joins age group and gender with a bar. The player count must agree with the
        // members the fixture seeds for this team.
        assertEquals("U12 | CoEd", text(row.findViewById(R.id.txtSubName)));
        assertEquals("2 players joined", text(row.findViewById(R.id.txtcountPlayers)));
        click(row);
        CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
        // The info title is the team name in upper case, so the row text and the title differ only
        // in case.
        assertEquals("RIVERSIDE U12", text(info.findViewById(R.id.mainTitle)));
    }

    @Test
    public void createsATeamInANewClub() {
        CoachMyTeamsActivity teams = myTeams();
        tap(teams.findViewById(R.id.textRightOfTabs));
        CoachMyTeamsAddNewTeam form = waitFor(CoachMyTeamsAddNewTeam.class);
        ((EditText) form.findViewById(R.id.txtTeamName)).setText("Harbor U10");
        // Age group, gender and country are chosen from drop-downs. Later the store shows the
        // labels converted to codes: Female becomes "Girl" and United States becomes "US".
        pick((AutoCompleteTextView) form.findViewById(R.id.txtAgeGroup), "U10");
        pick((AutoCompleteTextView) form.findViewById(R.id.txtGender), "Female");
        pick((AutoCompleteTextView) form.findViewById(R.id.txtCountry), "United States");
        click(form.findViewById(R.id.textAddClub));
        CoachAddOrganization clubs = waitFor(CoachAddOrganization.class);
        EditText name = (EditText) clubs.findViewById(R.id.txtTeamName);
        name.setText("Harbor Kickers");
        // The new club name is submitted with the keyboard's Done action, not a button. The form
        // screen is expected to come back showing that name.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(CoachMyTeamsAddNewTeam.class);
        // This reads the form reference taken before the club screen opened, so the check applies
        // to the instance that was resumed.
        assertEquals("Harbor Kickers", text(form.findViewById(R.id.textAddClub)));
        click(form.findViewById(R.id.next_button));
        waitFor(CoachMyTeamsActivity.class);
        // The return value is discarded; the row lookup on the original list reference only
        // confirms that the new team appears.
        row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Harbor U10");
        synchronized (host.backend.store()) {
            // The new team is taken as the last entry, which relies on creation appending to the
            // store's team list.
            Data.Team team = host.backend.store().teams.get(host.backend.store().teams.size() - 1);
            assertEquals("Harbor U10", team.name);
            assertEquals("U10", team.age);
            assertEquals("Girl", team.gender);
            assertEquals("US", team.country);
            Data.Organization club = host.backend.store().organization(team.organization);
            assertEquals("Harbor Kickers", club.name);
            // A club typed in by name is stored with the type InformalClub, and the team points to
            // it by organization id.
            assertEquals("InformalClub", club.type);
            // The creator is the only coach, so the list holds just id 4, which is expected to be
            // the signed-in coach.
            assertEquals(java.util.Collections.singletonList(4), team.coaches);
        }
    }

    @Test
    public void teamDetailShowsPlayersAndResendsAnInvitation() {
        CoachMyTeamsActivity teams = myTeams();
        click(row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12"));
        CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
        View activity = page(info, CoachMyTeamsInfoFragmentOne.class);
        View kim = row((RecyclerView) activity.findViewById(R.id.my_recycler_view), "Kim Parker");
        // This player's remind-fan strip is hidden (GONE), and the discarded row lookup below
        // confirms the "Inactive This Week" section header is present.
        assertEquals(View.GONE, kim.findViewById(R.id.linearRemindFan).getVisibility());
        row((RecyclerView) activity.findViewById(R.id.my_recycler_view), "Inactive This Week");

        tab(info, "PLAYERS");
        View players = page(info, CoachMyTeamsInfoFragmentTwo.class);
        // The count is polled rather than asserted once, so it may be filled in some time after
        // the PLAYERS tab opens.
        waitUntil("joined count", () -> "2 joined".equals(text(players.findViewById(R.id.textJoined))));
        row((RecyclerView) players.findViewById(R.id.my_recycler_view), "Max Parker");
        // textInvitesSend switches the list from joined players to invitations, which is why the
        // invited player's row can be found next.
        click(players.findViewById(R.id.textInvitesSend));
        View nia = row((RecyclerView) players.findViewById(R.id.my_recycler_view), "Nia Newton");
        click(nia.findViewById(R.id.buttonRemind));
        // The remind button is expected to raise the sent counter of team 0's first invitation to
        // 2. Each poll reads it under the store's monitor.
        waitUntil("the invitation sent again", () -> {
            synchronized (host.backend.store()) {
                return host.backend.store().teams.get(0).invitations.get(0).sent == 2;
            }
        });
    }

    private CoachMyTeamsInfoInvitePlayerActivity invitePlayers() {
        CoachMyTeamsActivity teams = myTeams();
        click(row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12"));
        // The view right of the tabs on the team screen opens the invite screen, the same entry
        // createsATeamInANewClub uses on My Teams for a new team.
        tap(waitFor(CoachMyTeamsInfoActivity.class).findViewById(R.id.textRightOfTabs));
        return waitFor(CoachMyTeamsInfoInvitePlayerActivity.class);
    }

    @Test
    public void teamCodeDialogCopiesAndPrintsTheCode() {
        CoachMyTeamsInfoInvitePlayerActivity invite = invitePlayers();
        // The orange label shows the team code, and the dialog below repeats it.
        assertEquals("RIV-U12-7Q4", text(invite.findViewById(R.id.orange_label)));
        click(invite.findViewById(R.id.buttonUseTeamCode));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Polling until the decor view has a nonzero width means the dialog has been laid out
        // before its views are read and clicked.
        waitUntil("the dialog shown", () -> dialog.getWindow().getDecorView().getWidth() > 0);
        assertEquals("RIV-U12-7Q4", text(dialog.findViewById(R.id.txtCode)));
        // The second info line combines the team name with its age group.
        assertEquals("Riverside U12, age group U12", text(dialog.findViewById(R.id.txt_info2)));
        click(dialog.findViewById(R.id.btn_print_pdf));
        // The PDF button is judged only through the first intent in host.external. It must be
        // ACTION_VIEW, and its data path must name a file with at least one byte.
        waitUntil("the printout handed to a viewer", () -> !host.external.isEmpty());
        Intent view = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new File(view.getData().getPath()).length() > 0);
        click(dialog.findViewById(R.id.btnCopyCodeLink));
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the bare code in the first clipboard item, and the same click also closes
        // the dialog.
        assertEquals("RIV-U12-7Q4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void invitesPhoneContactsToTheTeam() {
        CoachMyTeamsInfoInvitePlayerActivity invite = invitePlayers();
        click(invite.findViewById(R.id.buttonMiddleInviteViaEmail));
        GetContactsActivity contacts = waitFor(GetContactsActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.contacts_list);
        click(contacts.findViewById(R.id.contacts_send));
        // Sending with no contact ticked shows this toast and stays on the contacts screen.
        assertEquals("Please select at least one contact.", ShadowToast.getTextOfLatestToast());
        pickRow(list, "+1 555 0101");
        pickRow(list, "ben.okafor@example.test");
        click(contacts.findViewById(R.id.contacts_send));
        // After a successful send, the invite screen finishes itself and the team screen comes
        // back.
        waitUntil("the invite screen closed", invite::isFinishing);
        waitFor(CoachMyTeamsInfoActivity.class);
        synchronized (host.backend.store()) {
            List<Data.ClubInvitation> sent = host.backend.store().teams.get(0).invitations;
            // The one invitation already in the fixture stays at index 0. The two new ones are
            // appended in the order they were ticked: the phone contact at 1 and the email contact
            // at 2. Each gets its first and last name from the contact.
            assertEquals(3, sent.size());
            assertEquals("+1 555 0101", sent.get(1).phone);
            assertEquals("Ana", sent.get(1).firstName);
            assertEquals("Lopez", sent.get(1).lastName);
            assertEquals("ben.okafor@example.test", sent.get(2).email);
            assertEquals("Ben", sent.get(2).firstName);
            assertEquals("Okafor", sent.get(2).lastName);
        }
    }

    @Test
    public void reviewsAPlayerAndRemovesHimFromTheTeam() {
        CoachMyTeamsActivity teams = myTeams();
        click(row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12"));
        CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
        View activity = page(info, CoachMyTeamsInfoFragmentOne.class);
        // The click targets layoutMain inside the row, not the row view itself, to open the
        // player's page.
        click(row((RecyclerView) activity.findViewById(R.id.my_recycler_view), "Kim Parker").findViewById(R.id.layoutMain));
        CoachInfoActivity player = waitFor(CoachInfoActivity.class);
        // The player page title shows the username, not the full name shown in the roster.
        assertEquals("kid1", text(player.findViewById(R.id.mainTitle)));
        View skills = page(player, CoachInfoFragmentOne.class);
        RecyclerView list = (RecyclerView) skills.findViewById(R.id.my_recycler_view);
        row(list, "Kim Parker");
        // None of the path's three skills accomplished yet: the bar shows no green.
        View path = row(list, "Ball Mastery");
        assertEquals("0%", text(path.findViewById(R.id.textProsentage)));
        // The bar is the parent of the left segment, and widthIn adds up its children by
        // background colour.
        View bar = (View) path.findViewById(R.id.viewProsentageleft).getParent();
        assertEquals(0, widthIn(bar, R.color.green_dark));
        // With no skill done, the green total is 0 and the gray parts cover the whole bar. If a
        // bar 300 wide had gray parts only, the green sum would be 0 and the gray sum 300.
        assertEquals(bar.getWidth(), widthIn(bar, R.color.darker_gray));
        tab(player, "FEED");
        row((RecyclerView) page(player, CoachInfoFragmentTwo.class).findViewById(R.id.my_recycler_view), "Toe Taps");
        tab(player, "HIGHLIGHTS");
        row((RecyclerView) page(player, CoachInfoFragmentThree.class).findViewById(R.id.my_recycler_view), "Toe Taps");
        tab(player, "SKILLS");
        // The list is looked up again after switching back to SKILLS rather than reusing the
        // earlier reference.
        list = (RecyclerView) page(player, CoachInfoFragmentOne.class).findViewById(R.id.my_recycler_view);
        click(row(list, "Kim Parker").findViewById(R.id.settings_btn));
        // The header's settings button opens an alert, and its first item removes the player from
        // the team.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil("removed", () -> "Kid successfully removed from team!".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (host.backend.store()) {
            // The fixture members were ids 2 and 7. After removing id 2, only 7 is left.
            assertEquals(java.util.Collections.singletonList(7), host.backend.store().teams.get(0).members);
        }
    }

    /** The width of the bar's parts in the given colour. */
    private int widthIn(View bar, int color) {
        // Children are compared by the colour of their ColorDrawable background. The resource id
        // is resolved with ContextCompat because an id is not a colour value. A child whose
        // background is not a ColorDrawable would throw ClassCastException in the cast.
        int width = 0;
        for (int i = 0; i < ((ViewGroup) bar).getChildCount(); i++) {
            View part = ((ViewGroup) bar).getChildAt(i);
            if (((ColorDrawable) part.getBackground()).getColor() == ContextCompat.getColor(bar.getContext(), color)) width += part.getWidth();
        }
        return width;
    }

    @Test
    public void teamSettingsRenameTheTeamAndAddACoach() {
        CoachMyTeamsActivity teams = myTeams();
        CoachMyTeamsInfoProfileSettings settings = teamSettings(teams);
        EditText name = (EditText) settings.findViewById(R.id.team_name_edit);
        // Fields fill in only once the team arrives, so the test waits for the name before reading
        // or editing anything.
        waitUntil("the team loaded", () -> "Riverside U12".equals(name.getText().toString()));
        assertEquals("RIV-U12-7Q4", text(settings.findViewById(R.id.teamCode)));
        LinearLayout coaches = (LinearLayout) settings.findViewById(R.id.coaches_list_layout);
        assertEquals("Chris Trainer", text(coaches.getChildAt(0)));

        click(settings.findViewById(R.id.layoutAddAnotherCoach));
        AddAnotherCoachMembersActivity add = waitFor(AddAnotherCoachMembersActivity.class);
        // The invite button on one coach's row selects that coach, and create_a_team confirms and
        // returns to settings.
        click(row((RecyclerView) add.findViewById(R.id.my_recycler_view), "coachadmin").findViewById(R.id.buttonInvite));
        click(add.findViewById(R.id.create_a_team));
        waitFor(CoachMyTeamsInfoProfileSettings.class);
        // The layout is expected to reach three children, with the added coach at index 2; index 1
        // is not checked.
        waitUntil("two coaches listed", () -> coaches.getChildCount() == 3);
        assertEquals("Jo Double", text(coaches.getChildAt(2)));

        name.setText("Riverside Under 12");
        pick((AutoCompleteTextView) settings.findViewById(R.id.team_age_edit), "U13");
        ((Spinner) settings.findViewById(R.id.team_gender_edit)).setSelection(1);
        pick((AutoCompleteTextView) settings.findViewById(R.id.team_country_edit), "United Kingdom");
        ((EditText) settings.findViewById(R.id.team_zipCode_edit)).setText("SW1A 1AA");
        click(settings.findViewById(R.id.button_save));
        waitFor(CoachMyTeamsInfoActivity.class);
        // Saving returns to the team screen, and the My Teams list on the back stack is expected
        // to show the new name.
        row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside Under 12");
        synchronized (host.backend.store()) {
            Data.Team team = host.backend.store().teams.get(0);
            assertEquals("Riverside Under 12", team.name);
            assertEquals("U13", team.age);
            assertEquals("Girl", team.gender);
            assertEquals("GB", team.country);
            assertEquals("SW1A 1AA", team.postalCode);
            // The added coach's id 6 follows the existing coach 4, in that order.
            assertEquals(java.util.Arrays.asList(4, 6), team.coaches);
        }
    }

    @Test
    public void newTeamNeedsEveryFieldAndAClub() {
        CoachMyTeamsActivity teams = myTeams();
        tap(teams.findViewById(R.id.textRightOfTabs));
        CoachMyTeamsAddNewTeam form = waitFor(CoachMyTeamsAddNewTeam.class);
        ((EditText) form.findViewById(R.id.txtTeamName)).setText("Harbor U10");
        pick((AutoCompleteTextView) form.findViewById(R.id.txtAgeGroup), "U10");
        pick((AutoCompleteTextView) form.findViewById(R.id.txtGender), "CoEd");
        pick((AutoCompleteTextView) form.findViewById(R.id.txtCountry), "Germany");
        // The form has no club yet, so Next is refused even though every text field is filled.
        click(form.findViewById(R.id.next_button));
        assertEquals("You have to fill all the fields!", ShadowToast.getTextOfLatestToast());

        click(form.findViewById(R.id.textAddClub));
        CoachAddOrganization clubs = waitFor(CoachAddOrganization.class);
        // Only organized clubs are offered; the partner "Skill Academy" is not.
        ListView found = (ListView) clubs.findViewById(R.id.listTeams);
        View hilltop = row(found, "Hilltop United");
        // The club search lists exactly two organizations. The item click passes 0 as the row id.
        assertEquals(2, found.getAdapter().getCount());
        found.performItemClick(hilltop, found.getPositionForView(hilltop), 0);
        waitFor(CoachMyTeamsAddNewTeam.class);
        ((EditText) form.findViewById(R.id.txtTeamName)).setText("HU");
        click(form.findViewById(R.id.next_button));
        assertEquals("You have to fill all the fields!", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.txtTeamName)).setText("Hilltop U10");
        click(form.findViewById(R.id.next_button));
        waitFor(CoachMyTeamsActivity.class);
        synchronized (host.backend.store()) {
            Data.Team team = host.backend.store().teams.get(host.backend.store().teams.size() - 1);
            // Three teams means the fixture's two plus the new one. The last entry is the new
            // team, tied to Hilltop United's organization id 3.
            assertEquals(3, host.backend.store().teams.size());
            assertEquals("Hilltop U10", team.name);
            assertEquals("CoEd", team.gender);
            assertEquals("DE", team.country);
            assertEquals(Integer.valueOf(3), team.organization);
        }
    }

    @Test
    public void rosterListsThisWeeksActivePlayersFirst() {
        synchronized (host.backend.store()) {
            // A skill dated now for user 7 is added before the screens load, so that player should
            // count as active this week.
            Data.PlayerSkill recent = new Data.PlayerSkill();
            recent.id = 99;
            recent.user = 7;
            recent.skill = 1;
            recent.status = "MakingProgress";
            recent.date = Store.now();
            host.backend.store().playerSkills.add(recent);
        }
        CoachMyTeamsActivity teams = myTeams();
        View team = row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12");
        // Only the seeded record makes a player active, so the count is 1.
        assertEquals("1 active", text(team.findViewById(R.id.active_count)));
        click(team);
        CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
        RecyclerView roster = (RecyclerView) page(info, CoachMyTeamsInfoFragmentOne.class).findViewById(R.id.my_recycler_view);
        row(roster, "Kim Parker");
        List<String> order = new java.util.ArrayList<String>();
        // getChildCount covers only attached rows, so all four entries must be on screen. Section
        // headers are read from section_text and players from txtName.
        for (int i = 0; i < roster.getChildCount(); i++) {
            View r = roster.getChildAt(i);
            order.add(text(r.findViewById(r.findViewById(R.id.section_text) != null ? R.id.section_text : R.id.txtName)));
        }
        assertEquals(java.util.Arrays.asList("Active Players", "Max Parker", "Inactive This Week", "Kim Parker"), order);
    }

    @Test
    public void teamSettingsSaveOnlyAChangeAndRemovingAGonePlayerShowsWhy() {
        CoachMyTeamsInfoProfileSettings settings = teamSettings(myTeams());
        EditText zip = (EditText) settings.findViewById(R.id.team_zipCode_edit);
        waitUntil("the team loaded", () -> "10001".equals(zip.getText().toString()));
        View save = settings.findViewById(R.id.button_save);
        // Save stays disabled while the fields equal the loaded values. Changing the zip code to
        // 10002 enables it, and setting it back to 10001 disables it again.
        assertFalse(save.isEnabled());
        zip.setText("10002");
        assertTrue(save.isEnabled());
        zip.setText("10001");
        assertFalse(save.isEnabled());
        click(settings.findViewById(R.id.backArrow));

        CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
        View activity = page(info, CoachMyTeamsInfoFragmentOne.class);
        click(row((RecyclerView) activity.findViewById(R.id.my_recycler_view), "Kim Parker").findViewById(R.id.layoutMain));
        CoachInfoActivity player = waitFor(CoachInfoActivity.class);
        RecyclerView list = (RecyclerView) page(player, CoachInfoFragmentOne.class).findViewById(R.id.my_recycler_view);
        // Someone else took kid1 off the team meanwhile.
        synchronized (host.backend.store()) {
            // Id 2 is taken out of team 0's members directly in the store after the player page
            // has loaded, so the page still offers removal.
            host.backend.store().teams.get(0).members.remove(Integer.valueOf(2));
        }
        click(row(list, "Kim Parker").findViewById(R.id.settings_btn));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The removal request fails, and the server's message is expected in a new alert dialog
        // rather than a toast.
        waitUntil("the server's reason shown", () -> "That player is not on the team Riverside U12.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void swipingAPlayerStripOpensNoTeamAndAPlayerPageShowsThisWeeksCounts() {
        CoachMyTeamsActivity teams = myTeams();
        View team = row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12");
        View strip = team.findViewById(R.id.my_recycler_view);
        // A finger drawn to the left along the strip, then lifted.
        long now = android.os.SystemClock.uptimeMillis();
        // Six events go 20 ms and 20 px apart: DOWN at x=100, MOVE at 80, 60, 40 and 20, and UP at
        // 0 with time now+100.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + 20 * i, action, 100 - 20 * i, 10, 0);
            strip.dispatchTouchEvent(event);
            event.recycle();
        }
        // This expects the current activity to still be the My Teams list after the 500 ms wait,
        // so the swipe did not count as a click on the team.
        assertFalse(host.waitUntil(() -> host.current() != teams, 500));

        click(team);
        CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
        click(row((RecyclerView) page(info, CoachMyTeamsInfoFragmentOne.class).findViewById(R.id.my_recycler_view), "Kim Parker").findViewById(R.id.layoutMain));
        CoachInfoActivity player = waitFor(CoachInfoActivity.class);
        View header = row((RecyclerView) page(player, CoachInfoFragmentOne.class).findViewById(R.id.my_recycler_view), "Kim Parker");
        // This week is highlighted from the start, and its wins, losses and draws are shown at once.
        assertTrue(text(header.findViewById(R.id.count_freestyle)).matches("\\d+-\\d+-\\d+"));
    }

    @Test
    public void invitesTabPickedBeforeTheTeamLoadsShowsTheInvitations() {
        CoachMyTeamsActivity teams = myTeams();
        View team = row((RecyclerView) teams.findViewById(R.id.my_recycler_view), "Riverside U12");
        View players;
        // The backend answers nothing while the store is held: the team is still loading.
        synchronized (host.backend.store()) {
            click(team);
            CoachMyTeamsInfoActivity info = waitFor(CoachMyTeamsInfoActivity.class);
            // The tab switch and the invites click happen before the team data can arrive.
            tab(info, "PLAYERS");
            players = page(info, CoachMyTeamsInfoFragmentTwo.class);
            click(players.findViewById(R.id.textInvitesSend));
        }
        // Once the monitor is released, the team loads, and the invited player must show up in the
        // list chosen earlier.
        row((RecyclerView) players.findViewById(R.id.my_recycler_view), "Nia Newton");
    }

    @Test
    public void teamSettingsSaveATypedCountry() {
        CoachMyTeamsInfoProfileSettings settings = teamSettings(myTeams());
        AutoCompleteTextView country = (AutoCompleteTextView) settings.findViewById(R.id.team_country_edit);
        waitUntil("the team loaded", () -> "United States".equals(country.getText().toString()));
        // Typed in full, not picked from the drop-down.
        country.setText("Germany");
        click(settings.findViewById(R.id.button_save));
        waitFor(CoachMyTeamsInfoActivity.class);
        synchronized (host.backend.store()) {
            assertEquals("DE", host.backend.store().teams.get(0).country);
        }
    }

    /** A tap on the row of a plain list that shows the text. */
    private void pickRow(ListView list, String text) {
        View row = row(list, text);
        // The row id passed with the click comes from the adapter at the row's position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The check box is looked up again with find after the click rather than on the earlier
        // row view, and the test waits until it is checked.
        waitUntil(text + " ticked", () -> ((CheckBox) find(list, text).findViewById(R.id.contact_check)).isChecked());
    }
}
