/*
 * Drives the leaderboard end to end with the app started as a given player, reading its
 * RecyclerView rows and checking the backend store for what a tap on Follow leaves behind. Each
 * test opens the board from the home screen and waits for at least three rows. It then either
 * opens a player's screen or narrows the board with the age filter. Follow is pressed only once
 * the button is enabled, and the store is read inside a synchronized block on the store object.
 */
package solderel.topya.player;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import solderel.topya.R;
import solderel.topya.player.leaderboard.LeaderBoardActivity;
import solderel.topya.player.leaderboard.LeaderBoardUserInfoActivity;
import solderel.topya.player.leaderboard.LeaderBoardUserInfoFragment2;
import solderel.topya.player.profile.ProfileSettingsActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LeaderBoardTest extends PlayerScreensTest {

    private RecyclerView board(LeaderBoardActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.my_recycler_view);
    }

    /** Opens the board as the user, then the player on the row, and waits until Follow is offered. */
    private View followOffered(String username, String password, int row) {
        LeaderBoardActivity screen = openFromHome(username, password, "Leaderboard", LeaderBoardActivity.class);
        // Waiting for three rows first makes sure the row index the caller passes exists; the
        // tests pass 0 or 1.
        click(rows(board(screen), 3).get(row));
        View follow = waitFor(LeaderBoardUserInfoActivity.class).findViewById(R.id.button_add_fan);
        // The tests treat Follow turning enabled as the sign that the player's screen is ready, so
        // callers click it straight after this returns.
        waitUntil("follow offered", follow::isEnabled);
        return follow;
    }

    @Test
    public void opensAPlayerFromTheBoardAndFollowsHim() {
        LeaderBoardActivity screen = openFromHome("player1", "player1pass", "Leaderboard", LeaderBoardActivity.class);
        List<View> rows = rows(board(screen), 3);
        // Row 1 is the second rank; rowTexts joins each visible TextView followed by a space, so
        // the expected prefix reads rank, name and username in that order.
        assertTrue(rowTexts(board(screen)).get(1), rowTexts(board(screen)).get(1).startsWith("2 Kim Parker kid1"));

        click(rows.get(1));
        LeaderBoardUserInfoActivity player = waitFor(LeaderBoardUserInfoActivity.class);
        TextView name = (TextView) player.findViewById(R.id.players_name);
        // The name is set after the screen opens, so the test waits for it instead of reading it
        // at once.
        waitUntil("player shown", () -> "Kim".equals(text(name)));
        // kid1's open challenges on the second tab.
        ((android.support.v4.view.ViewPager) player.findViewById(R.id.pager)).setCurrentItem(1);
        // page waits until the fragment behind the second tab has a view before the list is looked
        // up in it.
        RecyclerView challenges = list(page(player, LeaderBoardUserInfoFragment2.class));
        rows(challenges, 1);
        assertTrue(rowTexts(challenges).toString(), rowTexts(challenges).toString().contains("Rainbow flick"));

        View follow = player.findViewById(R.id.button_add_fan);
        waitUntil("follow offered", follow::isEnabled);
        click(follow);
        // Any showing dialog counts, so this relies on the confirmation being the latest dialog
        // shown.
        waitUntil("request confirmed", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("A request to kid1 has been sent.",
                text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        synchronized (host.backend.store()) {
            assertEquals("Pending", host.backend.store().fan(1, 2).status);
        }
        // The assertion expects Follow to stay disabled once the request is pending.
        assertTrue(!follow.isEnabled());
    }

    @Test
    public void aRefusedFollowIsNotConfirmedAndCanBeSentAgain() {
        View follow = followOffered("player1", "player1pass", 1);
        synchronized (host.backend.store()) {
            // Revoking every stored token means the test expects the follow request to be refused,
            // so neither a confirmation nor a fan record may appear.
            for (Data.Token t : host.backend.store().tokens.values()) t.revoked = true;
        }

        // Kept for a comparison by identity: had the click shown any dialog, the latest one would
        // differ from this.
        Dialog before = ShadowDialog.getLatestDialog();
        click(follow);
        // Follow coming back enabled marks the end of the refused request and shows it can be sent
        // again.
        waitUntil("follow offered again", follow::isEnabled);
        assertSame("no confirmation", before, ShadowDialog.getLatestDialog());
        synchronized (host.backend.store()) {
            assertNull(host.backend.store().fan(1, 2));
        }
    }

    @Test
    public void myAgeFilterLeavesMeAloneAndMyRowOpensMyProfile() {
        LeaderBoardActivity screen = openFromHome("player1", "player1pass", "Leaderboard", LeaderBoardActivity.class);
        rows(board(screen), 3);
        AutoCompleteTextView filter = (AutoCompleteTextView) screen.findViewById(R.id.filterTxt);
        // Entry 3 of the filter's dropdown is checked before entry 1 is picked, and entry 1 is
        // expected to leave exactly one row.
        assertEquals("Riverside U17", filter.getAdapter().getItem(3));

        pick(filter, 1);
        waitUntil("filtered", () -> board(screen).getAdapter().getItemCount() == 1);
        // The one remaining row is the signed-in player's own, and tapping it opens profile
        // settings instead of the player info screen.
        click(rows(board(screen), 1).get(0));
        waitFor(ProfileSettingsActivity.class);
    }

    @Test
    public void followIsRefusedWhenTheParentTurnedItOff() {
        View follow = followOffered("kid2", "kid2pass", 0);

        click(follow);
        // The test reads the dialog right after the click with no wait, so the parent's refusal
        // must already be showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your parent has turned off permission for you to Add Fans",
                text(dialog.findViewById(android.R.id.message)));
        // The condition never holds, so this only lets the 500 timeout run out, giving any request
        // time to reach the store before its absence is checked.
        host.waitUntil(() -> false, 500);
        synchronized (host.backend.store()) {
            Data.Fan fan = host.backend.store().fan(7, 1);
            assertNull(fan);
        }
    }
}
