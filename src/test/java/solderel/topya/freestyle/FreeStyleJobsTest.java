/*
 * Drives a player's freestyle jobs end to end: each test signs in through openFreestyle, opens a
 * tab of FreeStyleActivity, taps through the challenge, team and invite screens, and then checks
 * both what the screens show and what the backend store holds. Records are looked up by name
 * through challenge and team, and any direct change to the store is made inside a block
 * synchronized on host.backend.store(), so no other thread holding that lock works on the store
 * meanwhile. The private helpers invite, openMyTeam and edit bundle recurring steps; invite and
 * edit need their screen or dialog to be in front already.
 */
package solderel.topya.freestyle;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;

import solderel.topya.R;
import solderel.topya.player.freestyle.FreeStyleActivity;
import solderel.topya.player.freestyle.FreeStyleAdapterFour;
import solderel.topya.player.freestyle.FreeStyleChallengeFragmentOneInfoActivity;
import solderel.topya.player.freestyle.FreeStyleChallengeInfoActivity;
import solderel.topya.player.freestyle.FreeStyleCreateChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleCreateTeamActivity;
import solderel.topya.player.freestyle.FreeStyleCreateTeamChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleFragmentFour;
import solderel.topya.player.freestyle.FreeStyleFragmentOne;
import solderel.topya.player.freestyle.FreeStyleFragmentThree;
import solderel.topya.player.freestyle.FreeStyleFragmentTwo;
import solderel.topya.player.freestyle.FreeStyleInviteTeamMembersActivity;
import solderel.topya.player.freestyle.FreeStyleJoinChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleMyTeamInfoActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The freestyle jobs of a player, each from the player's home. */
public class FreeStyleJobsTest extends FreeStyleScreens {

    @Test
    public void joinsAnOpenChallenge() {
        FreeStyleActivity freestyle = openFreestyle("kid2", "kid2pass");
        RecyclerView open = rows(openTab(freestyle, "JOIN", FreeStyleFragmentOne::getInstance, R.id.my_recycler_view), 1);
        click(row(open, "Rainbow flick"));
        click(waitFor(FreeStyleChallengeFragmentOneInfoActivity.class).findViewById(R.id.button_join));
        FreeStyleChallengeInfoActivity info = waitFor(FreeStyleChallengeInfoActivity.class);
        assertEquals("kid2", text(info.findViewById(R.id.away_team_name)));
        Data.Challenge joined = challenge("Rainbow flick");
        // Joining moves the challenge to InProgress and makes kid2, user id 7, its only away
        // player.
        assertEquals("InProgress", joined.status);
        assertEquals(Collections.singletonList(7), joined.awayPlayers);
    }

    @Test
    public void createsAOneOnOneChallengeWithAVideo() throws Exception {
        FreeStyleActivity freestyle = openFreestyle("kid1", "kid1pass");
        click(openTab(freestyle, "CREATE", FreeStyleFragmentTwo::getInstance, R.id.button_create_1vs1));
        FreeStyleCreateChallengeActivity create = waitFor(FreeStyleCreateChallengeActivity.class);
        type(create, R.id.challengeName, "Scissor kick");
        type(create, R.id.challengeDescription, "Two scissors, then a shot.");
        // The screen keeps the player's solo team in the static selectedTeam; the test waits for
        // it to be set before tapping upload.
        waitUntil("solo team found", () -> FreeStyleCreateChallengeActivity.selectedTeam != null);
        click(create.findViewById(R.id.upload_video_button));
        pickVideo(create);
        FreeStyleChallengeInfoActivity info = waitFor(FreeStyleChallengeInfoActivity.class);
        assertEquals("Scissor kick", text(info.findViewById(R.id.subTitleTxt)));
        Data.Challenge created = challenge("Scissor kick");
        // A new one-on-one challenge waits for a challenger, with kid1 (user id 2) as its only
        // home player.
        assertEquals("ReadyForChallenger", created.status);
        assertEquals(Collections.singletonList(2), created.homePlayers);
        assertNotNull(created.homeVideo);
        // The screens the app passed through on the way include an AnimationActivity.
        assertTrue(host.route.contains("AnimationActivity"));
    }

    @Test
    public void createsATeamChallengeWithOneOfMyTeams() throws Exception {
        FreeStyleActivity freestyle = openFreestyle("kid1", "kid1pass");
        createTeamChallenge(freestyle, "Parker Pair", "Wall passes", "Ten passes off the wall each.");
        waitFor(FreeStyleChallengeInfoActivity.class);
        Data.Challenge created = challenge("Wall passes");
        // Parker Pair is team 4 in the seeded store, with kid1 (2) and kid2 (7) as members, and
        // both become the home players.
        assertEquals(4, created.homeTeam);
        assertEquals(Arrays.asList(2, 7), created.homePlayers);
        assertNotNull(created.homeVideo);
    }

    @Test
    public void aTeamChallengeCanStartWithANewTeam() {
        FreeStyleActivity freestyle = openFreestyle("kid1", "kid1pass");
        click(openTab(freestyle, "CREATE", FreeStyleFragmentTwo::getInstance, R.id.button_create_team));
        FreeStyleCreateTeamChallengeActivity teamChallenge = waitFor(FreeStyleCreateTeamChallengeActivity.class);
        click(teamChallenge.findViewById(R.id.create_team_btn));
        FreeStyleCreateTeamActivity createTeam = waitFor(FreeStyleCreateTeamActivity.class);
        type(createTeam, R.id.create_team_name, "Night Owls");
        click(createTeam.findViewById(R.id.create_team_next));
        // player1 is user id 1, which the invitation check below reads back.
        FreeStyleInviteTeamMembersActivity invite = invite("player1");
        assertEquals("Team successfully created.", ShadowToast.getTextOfLatestToast());
        // The flow returns to the same team-challenge screen instance, not a new one.
        waitUntil("back on the team challenge", () -> host.current() == teamChallenge);
        Data.ChallengeTeam team = team("Night Owls");
        // Only the creator, kid1 (2), is a member; player1 shows up as an invitation and not among
        // the members.
        assertEquals(Collections.singletonList(2), team.members);
        assertEquals(1, team.invitations.get(0).user);
    }

    @Test
    public void respondsToMyChallengeAndSendsItToTheJudges() throws Exception {
        sponsor(1);
        // The deadline is set two days ahead as an ISO string without fractional seconds, so it is
        // still ahead of now when the app reads it.
        synchronized (host.backend.store()) {
            challenge("Juggling 50").deadline = LocalDateTime.now().plusDays(2).withNano(0).toString();
        }
        FreeStyleActivity freestyle = openFreestyle("player1", "player1pass");
        ListView mine = openTab(freestyle, "MY FREESTYLE", FreeStyleFragmentThree::getInstance, R.id.list);
        waitUntil("my challenges", () -> mine.getAdapter() != null && mine.getChildCount() > 0);
        click(row(mine, "Juggling 50"));
        FreeStyleChallengeInfoActivity info = waitFor(FreeStyleChallengeInfoActivity.class);
        // Before a response video exists, the send button is invisible.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.button_send_to_judges).getVisibility());
        click(info.findViewById(R.id.button_create_upload_new_video));
        pickVideo(info);
        // After the upload, the app returns to the freestyle home instead of staying on the
        // challenge.
        waitUntil("back on my challenges", () -> host.current() == freestyle);
        assertNotNull(challenge("Juggling 50").awayVideo);

        waitUntil("list reloaded", () -> mine.getChildCount() > 0);
        click(row(mine, "Juggling 50"));
        FreeStyleChallengeInfoActivity again = waitFor(FreeStyleChallengeInfoActivity.class);
        // A fresh info screen is required, so the send button's state comes from the reloaded
        // challenge and not from the first screen.
        assertNotEquals(info, again);
        click(again.findViewById(R.id.button_send_to_judges));
        waitUntil("sent to the judges", () -> host.current() == freestyle);
        assertEquals("OpenForVoting", challenge("Juggling 50").status);
        // Right after sending, the ACTIVE header still counts 1, as it did before the challenge
        // was sent.
        assertEquals("1", count(mine, "ACTIVE"));
        // Pulled to refresh, the groups' headers count the list anew.
        pullToRefresh((SwipeRefreshLayout) FreeStyleFragmentThree.getInstance().getView().findViewById(R.id.swipeRefreshLayout));
        // After the refresh the challenge moves to PENDING: ACTIVE drops from 1 to 0 and PENDING
        // goes up to 1.
        waitUntil("the groups counted anew", () -> "0".equals(count(mine, "ACTIVE")) && "1".equals(count(mine, "PENDING")));
    }

    /** The number on the list's group header with the title, or null while it isn't shown. */
    private static String count(ListView list, String title) {
        // Only rows that are laid out are searched; a header row is recognised by its headerText
        // view, and its number is read from the same row's headerNumber.
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = list.getChildAt(i).findViewById(R.id.headerText);
            if (header != null && title.equals(text(header))) return text(list.getChildAt(i).findViewById(R.id.headerNumber));
        }
        return null;
    }

    @Test
    public void renamesMyTeamAndChangesItsLogo() throws Exception {
        FreeStyleMyTeamInfoActivity info = openMyTeam("kid1", "kid1pass", "Parker Pair");
        edit(info, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        type(rename, "Parker Twins");
        // btn_Reset is the confirm button of the rename dialog.
        click(rename.findViewById(R.id.btn_Reset));
        // The store must hold a team under the new name before the screen is checked.
        waitUntil("renamed", () -> team("Parker Twins") != null);
        // The name shows once the server has answered that it is saved.
        waitUntil("new name shown", () -> "Parker Twins".equals(text(info.findViewById(R.id.team_name))));
        // The dialog opens on the new name; a name the server refuses leaves the shown one.
        edit(info, 0);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("Parker Twins", text(again.findViewById(R.id.txtEmailOrUserName)));
        // A name of a single space is sent, which the server refuses with the app's error_message
        // toast.
        type(again, " ");
        click(again.findViewById(R.id.btn_Reset));
        waitUntil("refused", () -> info.getString(R.string.error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Parker Twins", text(info.findViewById(R.id.team_name)));

        edit(info, 1);
        // The second entry of the alert that follows the logo item is taken before a file is
        // handed over.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pick(info, "logo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The logo is stored once imageUrl no longer ends with the seeded cteam-4.png.
        waitUntil("logo stored", () -> !team("Parker Twins").imageUrl.endsWith("cteam-4.png"));
        synchronized (host.backend.store()) {
            // imageUrl carries a "{base}img/" prefix; stripping it gives the key of the stored
            // bytes in the media map.
            String file = team("Parker Twins").imageUrl.replace("{base}img/", "");
            assertTrue(host.backend.store().media.get(file).length > 0);
        }
    }

    @Test
    public void invitesToMyTeamAndResendsTheInvitation() {
        FreeStyleMyTeamInfoActivity info = openMyTeam("kid1", "kid1pass", "Parker Pair");
        edit(info, 2);
        FreeStyleInviteTeamMembersActivity invite = invite("player1");
        assertEquals(1, team("Parker Pair").invitations.get(0).user);
        FreeStyleActivity freestyle = waitFor(FreeStyleActivity.class);

        // The invitation is backdated, so a resend shows as a change of its date.
        synchronized (host.backend.store()) {
            team("Parker Pair").invitations.get(0).date = "2026-01-01T00:00:00";
        }
        RecyclerView teams = rows((RecyclerView) FreeStyleFragmentFour.getInstance().getView().findViewById(R.id.my_recycler_view), 1);
        // Waits until the adapter's model has Parker Pair with a positive invitation count, so the
        // list reflects the pending invitation.
        waitUntil("my teams refreshed", () -> ((FreeStyleAdapterFour) teams.getAdapter()).freeStyleMyTeamModel.items.stream()
                .anyMatch(t -> "Parker Pair".equals(t.teamName) && t.invitations != null && t.invitations.count > 0));
        click(row(teams, "Parker Pair"));
        FreeStyleMyTeamInfoActivity again = waitFor(FreeStyleMyTeamInfoActivity.class);
        RecyclerView people = rows((RecyclerView) again.findViewById(R.id.my_recycler_view), 3);
        // The remind button on player1's row sends the invitation again.
        click(row(people, "player1").findViewById(R.id.buttonRemind));
        // The resend is proven by the date having moved off the backdated value.
        waitUntil("invitation sent again", () -> !team("Parker Pair").invitations.get(0).date.startsWith("2026-01-01"));
    }

    @Test
    public void createsATeamWithALogo() throws Exception {
        FreeStyleActivity freestyle = openFreestyle("kid1", "kid1pass");
        click(openTab(freestyle, "MY TEAMS", FreeStyleFragmentFour::getInstance, R.id.create_btn));
        FreeStyleCreateTeamActivity create = waitFor(FreeStyleCreateTeamActivity.class);
        type(create, R.id.create_team_name, "Night Owls");
        click(create.findViewById(R.id.create_team_pick_logo));
        pick(create, "owl.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        click(create.findViewById(R.id.create_team_next));
        // kid2 (user id 7) is invited, which is the invitation user checked below.
        invite("kid2");
        waitUntil("back on my teams", () -> host.current() == freestyle);
        RecyclerView teams = rows((RecyclerView) FreeStyleFragmentFour.getInstance().getView().findViewById(R.id.my_recycler_view), 2);
        // row is called only to wait until the new team shows up in the list.
        row(teams, "Night Owls");
        Data.ChallengeTeam team = team("Night Owls");
        assertEquals(Collections.singletonList(2), team.members);
        assertEquals(7, team.invitations.get(0).user);
        // An uploaded logo is named "cteam-<id>-…", unlike the "cteam-<id>.png" form of seeded
        // teams; for team 9, say, the URL contains "cteam-9-".
        assertTrue(team.imageUrl.contains("cteam-" + team.id + "-"));
    }

    /** On the invite screen in front: searches the player, picks him and sends. */
    private FreeStyleInviteTeamMembersActivity invite(String username) {
        FreeStyleInviteTeamMembersActivity invite = waitFor(FreeStyleInviteTeamMembersActivity.class);
        // The search box filters the players, and the found list is then searched for the row with
        // the username.
        type(invite, R.id.txtSearch, username);
        RecyclerView found = rows((RecyclerView) invite.findViewById(R.id.my_recycler_view), 1);
        click(row(found, username).findViewById(R.id.buttonInvite));
        // The create_a_team button sends the picked invitations and closes the screen.
        click(invite.findViewById(R.id.create_a_team));
        // Returns only after the screen is finishing, so callers can wait for whatever screen
        // comes next.
        waitUntil("invite screen closed", () -> invite.isFinishing());
        return invite;
    }

    /**
     * Signs in, opens the MY TEAMS tab and taps the team's row, returning the team info screen.
     */
    private FreeStyleMyTeamInfoActivity openMyTeam(String username, String password, String teamName) {
        FreeStyleActivity freestyle = openFreestyle(username, password);
        RecyclerView teams = rows(openTab(freestyle, "MY TEAMS", FreeStyleFragmentFour::getInstance, R.id.my_recycler_view), 1);
        click(row(teams, teamName));
        return waitFor(FreeStyleMyTeamInfoActivity.class);
    }

    /** Edit, then the item of the "Edit Team" list: 0 name, 1 logo, 2 invite members. */
    private void edit(Activity info, int item) {
        // edit_btn opens an alert list, and the item is clicked on the latest alert dialog.
        click(info.findViewById(R.id.edit_btn));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * The rename dialog's field txtEmailOrUserName is set directly; it is the same field that is
     * read back after the dialog reopens.
     */
    private static void type(Dialog dialog, String text) {
        ((android.widget.EditText) dialog.findViewById(R.id.txtEmailOrUserName)).setText(text);
    }
}
