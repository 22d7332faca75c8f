/*
 * Checks the rules behind the freestyle screens: how the MY FREESTYLE list groups and filters
 * challenges, how the JOIN list filters by team size, which teams may join or create a challenge,
 * the checks on new challenges, and recovery from an upload whose answer is lost. Tests seed or
 * change the backend store under its lock, drive the screens, and read back toasts, dialogs and
 * store records. One test runs holdUpload on a second thread that holds the store's lock while the
 * app's upload is in flight. choose, shown and shownInDialog drive the filter drop-down and read
 * list rows and the latest dialog.
 */
package solderel.topya.freestyle;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import solderel.topya.R;
import solderel.topya.player.freestyle.FreeStyleActivity;
import solderel.topya.player.freestyle.FreeStyleChallengeFragmentOneInfoActivity;
import solderel.topya.player.freestyle.FreeStyleChallengeInfoActivity;
import solderel.topya.player.freestyle.FreeStyleCreateChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleCreateTeamChallengeActivity;
import solderel.topya.player.freestyle.FreeStyleFragmentOne;
import solderel.topya.player.freestyle.FreeStyleFragmentThree;
import solderel.topya.player.freestyle.FreeStyleFragmentTwo;
import solderel.topya.player.freestyle.FreeStyleJoinChallengeActivity;
import stand_in.Data;
import stand_in.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules and error paths the freestyle jobs rest on. */
public class FreeStyleRulesTest extends FreeStyleScreens {

    @Test
    public void myChallengesAreGroupedAndFiltered() {
        synchronized (host.backend.store()) {
            challenge("Juggling 50").deadline = LocalDateTime.now().plusDays(2).withNano(0).toString();
        }
        FreeStyleActivity freestyle = openFreestyle("player1", "player1pass");
        ViewGroup mine = openTab(freestyle, "MY FREESTYLE", FreeStyleFragmentThree::getInstance, R.id.list);
        AutoCompleteTextView filter = (AutoCompleteTextView) FreeStyleFragmentThree.getInstance().getView().findViewById(R.id.filterTxt);
        // Unfiltered, Juggling 50 sits under ACTIVE, Keepy-uppy 20 under SCORED, and PENDING is
        // empty.
        waitUntil("all", () -> shown(mine).equals(Arrays.asList("ACTIVE", "Juggling 50", "PENDING", "SCORED", "Keepy-uppy 20")));
        choose(filter, "Active");
        // A filter hides only rows of the other groups; all three headers stay, even when empty.
        assertEquals(Arrays.asList("ACTIVE", "Juggling 50", "PENDING", "SCORED"), shown(mine));
        // Back from a challenge, the filter still names the list it shows.
        click(row(mine, "Juggling 50"));
        // Back is sent to the info screen directly rather than through a key event.
        waitFor(FreeStyleChallengeInfoActivity.class).onBackPressed();
        waitUntil("back on my challenges", () -> host.current() == freestyle);
        assertEquals("Active", filter.getText().toString());
        choose(filter, "Scored");
        assertEquals(Arrays.asList("ACTIVE", "PENDING", "SCORED", "Keepy-uppy 20"), shown(mine));
        choose(filter, "Pending");
        assertEquals(Arrays.asList("ACTIVE", "PENDING", "SCORED"), shown(mine));
    }

    @Test
    public void openChallengesAreFilteredByTeamSize() {
        FreeStyleActivity freestyle = openFreestyle("player1", "player1pass");
        RecyclerView open = rows(openTab(freestyle, "JOIN", FreeStyleFragmentOne::getInstance, R.id.my_recycler_view), 2);
        AutoCompleteTextView filter = (AutoCompleteTextView) FreeStyleFragmentOne.getInstance().getView().findViewById(R.id.filterTxt);
        choose(filter, "2 vs 2");
        // Waits until a single laid-out row remains, Two-touch relay, the only 2 vs 2 challenge.
        waitUntil("2 vs 2 only", () -> open.getChildCount() == 1 && "Two-touch relay".equals(text(open.getChildAt(0).findViewById(R.id.txtChallengeName))));
        choose(filter, "1 vs 1");
        waitUntil("1 vs 1 only", () -> open.getChildCount() == 1 && "Rainbow flick".equals(text(open.getChildAt(0).findViewById(R.id.txtChallengeName))));
    }

    @Test
    public void opensAnOpenChallengeWhoseVideoHasNoPicturesYet() {
        synchronized (host.backend.store()) {
            // The open challenge's video loses its thumbnail; the info screen must still open and
            // show the name.
            challenge("Rainbow flick").homeVideo.thumbnail = null;
        }
        FreeStyleActivity freestyle = openFreestyle("kid2", "kid2pass");
        click(row(rows(openTab(freestyle, "JOIN", FreeStyleFragmentOne::getInstance, R.id.my_recycler_view), 1), "Rainbow flick"));
        FreeStyleChallengeFragmentOneInfoActivity info = waitFor(FreeStyleChallengeFragmentOneInfoActivity.class);
        assertEquals("Rainbow flick", text(info.findViewById(R.id.txtChallengeName)));
    }

    @Test
    public void joiningTakesAReadyTeamOfTheChallengesSize() {
        sponsor(1);
        FreeStyleActivity freestyle = openFreestyle("player1", "player1pass");
        RecyclerView open = rows(openTab(freestyle, "JOIN", FreeStyleFragmentOne::getInstance, R.id.my_recycler_view), 2);
        click(row(open, "Two-touch relay"));
        FreeStyleChallengeFragmentOneInfoActivity info = waitFor(FreeStyleChallengeFragmentOneInfoActivity.class);
        click(info.findViewById(R.id.button_join));
        // player1 has no team of two yet, so joining is refused with a toast.
        waitUntil("no team of two", () -> "You can not join to this challenge.".equals(ShadowToast.getTextOfLatestToast()));

        // Two teams of player1 (1) and user 8 are added, so the join screen has two ready teams to
        // offer.
        teamOfTwo("Hill Runners");
        teamOfTwo("Dune Dribblers");
        click(info.findViewById(R.id.button_join));
        RecyclerView teams = rows((RecyclerView) waitFor(FreeStyleJoinChallengeActivity.class).findViewById(R.id.my_recycler_view), 2);
        click(row(teams, "Dune Dribblers").findViewById(R.id.select_team_btn));
        waitFor(FreeStyleChallengeInfoActivity.class);
        // The cast makes both sides compare as int; the away team must be the one whose button was
        // tapped, not the other.
        assertEquals(team("Dune Dribblers").id, (int) challenge("Two-touch relay").awayTeam);
    }

    @Test
    public void aTeamWithPendingInvitationsCannotCreateAChallenge() throws Exception {
        sponsor(1);
        FreeStyleActivity freestyle = openFreestyle("player1", "player1pass");
        createTeamChallenge(freestyle, "River Kings", "Crossbar hits", "Hit the bar from the edge of the box.");
        // The helper's flow ends in a dialog that names the team whose members have not all
        // accepted.
        waitUntil("refused", () -> shownInDialog().contains("Not every member of River Kings has accepted yet."));
        // No challenge is stored under the refused name.
        assertNull(challenge("Crossbar hits"));
    }

    @Test
    public void creatingAsksForTextsAndThePermissionToPostVideos() {
        FreeStyleActivity freestyle = openFreestyle("kid2", "kid2pass");
        click(openTab(freestyle, "CREATE", FreeStyleFragmentTwo::getInstance, R.id.button_create_1vs1));
        FreeStyleCreateChallengeActivity create = waitFor(FreeStyleCreateChallengeActivity.class);
        waitUntil("solo team found", () -> FreeStyleCreateChallengeActivity.selectedTeam != null);
        // "Hi" has only 2 letters, so the toast rejects it; "Header tennis" then passes that
        // check.
        type(create, R.id.challengeName, "Hi");
        type(create, R.id.challengeDescription, "Headers only.");
        click(create.findViewById(R.id.upload_video_button));
        assertEquals("Challenge name and Description mast have more than 2 letters", ShadowToast.getTextOfLatestToast());
        type(create, R.id.challengeName, "Header tennis");
        click(create.findViewById(R.id.upload_video_button));
        // kid2 is not allowed to upload, so a dialog stops the flow there.
        assertTrue(shownInDialog().contains("Your parent has turned off permission for you to upload videos"));
        // No outside intent was handed on, which is the list that returnVideo in CoachTest waits
        // on.
        assertTrue(host.external.isEmpty());
    }

    /**
     * The connection drops while the video is sent: the server has all of it, but its answer
     * never reaches the app. The app asks how far the upload got, finds it complete, completes it
     * and opens the challenge it created.
     */
    @Test
    public void anUploadWhoseAnswerIsLostStillOpensTheNewChallenge() throws Exception {
        FreeStyleActivity freestyle = openFreestyle("kid1", "kid1pass");
        click(openTab(freestyle, "CREATE", FreeStyleFragmentTwo::getInstance, R.id.button_create_1vs1));
        FreeStyleCreateChallengeActivity create = waitFor(FreeStyleCreateChallengeActivity.class);
        type(create, R.id.challengeName, "Lost signal");
        type(create, R.id.challengeDescription, "Juggle while the phone looks away.");
        waitUntil("solo team found", () -> FreeStyleCreateChallengeActivity.selectedTeam != null);
        click(create.findViewById(R.id.upload_video_button));

        // The server side writes exactly these bytes into the upload record, so the stored copy
        // matches what the app sends.
        byte[] video = "a short clip of keepy-uppies".getBytes();
        // The thread starts before the video is picked, so it is already polling when the upload
        // slot appears.
        Thread server = new Thread(() -> holdUpload("Lost signal", video));
        server.start();
        pick(create, "clip.mp4", video);
        // 40 s covers the 13 s hold plus the app's check of how far the upload got.
        assertTrue("challenge opened", host.waitUntil(() -> host.current() instanceof FreeStyleChallengeInfoActivity, 40000));
        // Joining ensures the holding thread has released the store before the store is read.
        server.join();
        assertEquals("Lost signal", text(host.current().findViewById(R.id.subTitleTxt)));
        assertTrue(challenge("Lost signal").homeVideo != null);
    }

    /**
     * Once the challenge and its upload slot exist, the stand-in stores the whole video and then
     * answers no request for longer than the app waits for an answer (OkHttp's 10 s), so the
     * upload's answer never reaches the app. Should the upload have got through before (a very
     * slow machine), nothing is held.
     */
    private void holdUpload(String name, byte[] video) {
        Store store = host.backend.store();
        // Polls for up to 30 s; parkNanos(100000) pauses 0.1 ms between rounds, outside the lock.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            synchronized (store) {
                Data.Challenge ch = challenge(name);
                // While no challenge has the name yet, an empty list is walked and the loop polls
                // again.
                for (Data.Upload up : ch == null ? Collections.<Data.Upload>emptyList() : store.uploads.values()) {
                    if (!up.target.equals("v2/Challenges/" + ch.id)) continue;
                    // Only an upload that has no data yet is filled and held; parking 13 s inside
                    // the synchronized block keeps the lock that long.
                    if (up.data.length == 0) {
                        up.data = video;
                        up.total = video.length;
                        LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(13));
                    }
                    // Returns after the first upload aimed at the challenge, held or not.
                    return;
                }
            }
            LockSupport.parkNanos(100000);
        }
    }

    /** Two-member team of player1 and sleepy, ready to compete. */
    private void teamOfTwo(String name) {
        synchronized (host.backend.store()) {
            Data.ChallengeTeam t = new Data.ChallengeTeam();
            // The id comes from the store's nextId over its challengeTeams, and the image URL
            // follows the seeded "cteam-<id>.png" form.
            t.id = host.backend.store().nextId(host.backend.store().challengeTeams);
            t.name = name;
            t.imageUrl = "{base}img/cteam-" + t.id + ".png";
            t.members.addAll(Arrays.asList(1, 8));
            host.backend.store().challengeTeams.add(t);
        }
    }

    /** Picks the row of the filter's drop-down list that shows the label. */
    private void choose(AutoCompleteTextView filter, String label) {
        for (int i = 0; i < filter.getAdapter().getCount(); i++) {
            // Items are matched with equals against the label, so the adapter's items must be the
            // label strings themselves.
            if (label.equals(filter.getAdapter().getItem(i))) {
                // As the drop-down does: the field takes the row's text, then the listener runs.
                filter.setText(label, false);
                // Null parent and view are passed, with the position also as the id, so the
                // listener runs on the index alone.
                filter.getOnItemClickListener().onItemClick(null, null, i, i);
                // The condition is never true, so this always waits the full 500 ms for the list
                // to reload.
                host.waitUntil(() -> false, 500);
                return;
            }
        }
        // Fails when no drop-down row reads the label.
        throw new AssertionError("no filter " + label);
    }

    /** Section headers and challenge names shown in the list, top to bottom. */
    private static List<String> shown(ViewGroup list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.headerText);
            // Each laid-out row adds its header text, or else its challenge title; rows not laid
            // out are left out.
            texts.add(header != null ? text(header) : text(row.findViewById(R.id.chalengeTitle)));
        }
        return texts;
    }

    /** The texts of the dialog shown last, while it shows. */
    private static String shownInDialog() {
        android.app.Dialog dialog = ShadowAlertDialog.getLatestDialog();
        List<String> texts = new ArrayList<String>();
        // With no dialog, or a dismissed one, the result is "[]"; callers look for a substring in
        // the joined texts.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(View view, List<String> texts) {
        // Depth first: a view's own text comes before the texts of its children.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
