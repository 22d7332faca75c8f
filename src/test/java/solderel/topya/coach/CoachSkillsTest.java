/*
 * Walks the coach's skills academy as coach1. It covers listing ready and pending paths, creating
 * and renaming a path with an overview video, creating, editing, submitting and publishing skills,
 * replacing videos, assigning paths to teams, and refusing unnamed paths and skills. Each test
 * moves on by clicks and waits on screens or conditions, because backend calls finish
 * asynchronously. It then checks the outcome both in the views and in the backend store, read
 * under the store's lock.
 */
package solderel.topya.coach;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.R;
import solderel.topya.coach.skils_academy.CoachSkillsActivity;
import solderel.topya.coach.skils_academy.CoachSkillsFragment1;
import solderel.topya.coach.skils_academy.CoachSkillsFragment2;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsAddCoachChallengeActivity;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsAddSkillChallengeInfoActivity;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsAddSkillsChallengeActivity;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsAddTeamsChallengeActivity;
import solderel.topya.coach.skils_academy.add_challenge.CoachSkillsSaveNewPathActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoachSkillsTest extends CoachTest {

    private CoachSkillsActivity academy() {
        CoachMainActivity home = startAs("coach1", "coach1pass", CoachMainActivity.class);
        // The academy opens from the third row of the coach home screen.
        click(home.findViewById(R.id.row3_coach));
        return waitFor(CoachSkillsActivity.class);
    }

    private Data.Path path(String name) {
        synchronized (host.backend.store()) {
            // The first path with that exact name, or null when none matches.
            for (Data.Path p : host.backend.store().paths) if (p.name.equals(name)) return p;
        }
        return null;
    }

    @Test
    public void academyListsReadyAndPendingPaths() {
        CoachSkillsActivity academy = academy();
        View ready = page(academy, CoachSkillsFragment1.class);
        // The result is unused: First Touch is expected among the ready paths.
        row((RecyclerView) ready.findViewById(R.id.my_recycler_view), "First Touch");
        tab(academy, "PENDING");
        View pending = page(academy, CoachSkillsFragment2.class);
        click(row((RecyclerView) pending.findViewById(R.id.my_recycler_view), "Weak Foot"));
        CoachSkillsSaveNewPathActivity path = waitFor(CoachSkillsSaveNewPathActivity.class);
        View skill = row((RecyclerView) path.findViewById(R.id.my_recycler_view), "Weak Foot Passes");
        // A skill sent back by the reviewer shows the status text Edits requested in its path.
        assertEquals("Edits requested", text(skill.findViewById(R.id.info_text)));
    }

    @Test
    public void createsAPathWithAnOverviewVideoRenamesItAndReplacesTheVideo() throws Exception {
        CoachSkillsActivity academy = academy();
        tap(academy.findViewById(R.id.textRightOfTabs));
        CoachSkillsAddCoachChallengeActivity create = waitFor(CoachSkillsAddCoachChallengeActivity.class);
        ((EditText) create.findViewById(R.id.txtPathName)).setText("Dribbling");
        click(create.findViewById(R.id.take_upload_video_button));
        // The screen's video request is answered before saving.
        returnVideo(create);
        click(create.findViewById(R.id.button_save));
        CoachSkillsSaveNewPathActivity path = waitFor(CoachSkillsSaveNewPathActivity.class);
        Data.Path created = path("Dribbling");
        // Saving with a name and a video creates the path in the store with its overview video
        // attached.
        assertNotNull(created.overviewVideo);
        RecyclerView list = (RecyclerView) path.findViewById(R.id.my_recycler_view);
        click(row(list, "Dribbling").findViewById(R.id.edit_path_title));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Close Control");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        row(list, "Close Control");
        assertEquals("Close Control", created.name);

        // Kept by reference: the wait below passes when the path points at a different Video
        // object.
        Data.Video first = created.overviewVideo;
        click(row(list, "Close Control").findViewById(R.id.reupload_video));
        // Item 1 of the reupload dialog leads to a new video request, answered by returnVideo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        returnVideo(path);
        waitUntil("the new overview video attached", () -> created.overviewVideo != first);
    }

    /** The Weak Foot path, opened from the academy's pending paths. */
    private CoachSkillsSaveNewPathActivity weakFoot() {
        CoachSkillsActivity academy = academy();
        tab(academy, "PENDING");
        click(row((RecyclerView) page(academy, CoachSkillsFragment2.class).findViewById(R.id.my_recycler_view), "Weak Foot"));
        return waitFor(CoachSkillsSaveNewPathActivity.class);
    }

    private Data.Skill skill(String name) {
        synchronized (host.backend.store()) {
            // Searches the skills of every path; the first name match is returned, or null.
            for (Data.Path p : host.backend.store().paths) for (Data.Skill k : p.skills) if (k.name.equals(name)) return k;
        }
        return null;
    }

    @Test
    public void createsASkillWithItsVideoSendsItForApprovalAndPublishesIt() throws Exception {
        CoachSkillsSaveNewPathActivity path = weakFoot();
        RecyclerView list = (RecyclerView) path.findViewById(R.id.my_recycler_view);
        // The + Add a skill row's button opens the empty skill form.
        click(row(list, "+ Add a skill").findViewById(R.id.button_add_skill_challenge));
        CoachSkillsAddSkillsChallengeActivity create = waitFor(CoachSkillsAddSkillsChallengeActivity.class);
        ((EditText) create.findViewById(R.id.skill_name)).setText("Outside Cuts");
        ((EditText) create.findViewById(R.id.skill_desc)).setText("Cut the ball with the outside of the weak foot.");
        click(create.findViewById(R.id.take_upload_video_button));
        returnVideo(create);
        // Save and submit with a video: the store shows the skill Approved with its video, and its
        // row asks the coach to publish it.
        click(create.findViewById(R.id.button_save_submit));
        waitFor(CoachSkillsSaveNewPathActivity.class);
        Data.Skill created = skill("Outside Cuts");
        assertEquals("Approved", created.status);
        assertNotNull(created.video);
        View row = row(list, "Outside Cuts");
        assertEquals("Publish it to make it available to your players.", text(row.findViewById(R.id.info_text)));

        // An approved skill's page shows Publish on its save button.
        click(row);
        CoachSkillsAddSkillChallengeInfoActivity info = waitFor(CoachSkillsAddSkillChallengeInfoActivity.class);
        Button publish = (Button) info.findViewById(R.id.button_save);
        assertEquals("Publish", text(publish));
        // Waits for the skill's description to load before publishing.
        waitUntil("the skill loaded", () -> "Cut the ball with the outside of the weak foot.".equals(text(info.findViewById(R.id.skill_challenge_name))));
        click(publish);
        waitFor(CoachSkillsSaveNewPathActivity.class);
        // Publishing the skill also turns the pending Weak Foot path Ready; the row's text follows
        // once the list reloads.
        assertEquals("Ready", created.status);
        assertEquals("Ready", path("Weak Foot").status);
        waitUntil("shown as ready", () -> "Ready for challengers".equals(text(find(list, "Outside Cuts").findViewById(R.id.info_text))));
    }

    @Test
    public void editsASkillThatNeedsEditsAndSendsItAgain() throws Exception {
        CoachSkillsSaveNewPathActivity path = weakFoot();
        RecyclerView list = (RecyclerView) path.findViewById(R.id.my_recycler_view);
        click(row(list, "Weak Foot Passes"));
        CoachSkillsAddSkillChallengeInfoActivity info = waitFor(CoachSkillsAddSkillChallengeInfoActivity.class);
        // The reviewer's request is listed as a bullet on the skill page.
        assertEquals("• Please upload an instructional video.", text(info.findViewById(R.id.edit_this)));
        waitUntil("the skill loaded", () -> "Pass with your weaker foot only.".equals(text(info.findViewById(R.id.skill_challenge_name))));
        // No video yet, so no thumbnail to load: no spinner either.
        assertEquals(View.GONE, info.findViewById(R.id.progressBar).getVisibility());
        // On a skill that needs edits, the same button opens the edit form, filled with the
        // skill's text.
        click(info.findViewById(R.id.button_save));
        CoachSkillsAddSkillsChallengeActivity edit = waitFor(CoachSkillsAddSkillsChallengeActivity.class);
        EditText description = (EditText) edit.findViewById(R.id.skill_desc);
        assertEquals("Pass with your weaker foot only.", description.getText().toString());
        description.setText("Pass with your weaker foot only, both sides.");
        // A plain save stores the description and sets the status to Saved, not Approved, because
        // no video was submitted.
        click(edit.findViewById(R.id.button_save));
        waitFor(CoachSkillsSaveNewPathActivity.class);
        Data.Skill edited = skill("Weak Foot Passes");
        assertEquals("Pass with your weaker foot only, both sides.", edited.description);
        assertEquals("Saved", edited.status);

        click(row(list, "Weak Foot Passes"));
        CoachSkillsAddSkillChallengeInfoActivity again = waitFor(CoachSkillsAddSkillChallengeInfoActivity.class);
        waitUntil("the skill loaded", () -> "Pass with your weaker foot only, both sides.".equals(text(again.findViewById(R.id.skill_challenge_name))));
        // Back on the skill page, the button opens the edit form again, now used to add the
        // missing video and submit.
        click(again.findViewById(R.id.button_save));
        CoachSkillsAddSkillsChallengeActivity video = waitFor(CoachSkillsAddSkillsChallengeActivity.class);
        click(video.findViewById(R.id.take_upload_video_button));
        returnVideo(video);
        click(video.findViewById(R.id.button_save_submit));
        waitFor(CoachSkillsSaveNewPathActivity.class);
        assertNotNull(edited.video);
        // Submitting with a video moves the status from Saved to Approved.
        assertEquals("Approved", edited.status);
        waitUntil("shown as approved", () -> "Publish it to make it available to your players.".equals(text(find(list, "Weak Foot Passes").findViewById(R.id.info_text))));
    }

    @Test
    public void replacesASkillsVideoFromItsPage() throws Exception {
        CoachSkillsActivity academy = academy();
        click(row((RecyclerView) page(academy, CoachSkillsFragment1.class).findViewById(R.id.my_recycler_view), "Ball Mastery"));
        CoachSkillsSaveNewPathActivity path = waitFor(CoachSkillsSaveNewPathActivity.class);
        click(row((RecyclerView) path.findViewById(R.id.my_recycler_view), "Sole Rolls"));
        CoachSkillsAddSkillChallengeInfoActivity info = waitFor(CoachSkillsAddSkillChallengeInfoActivity.class);
        waitUntil("the skill loaded", () -> "Roll the ball across with the sole.".equals(text(info.findViewById(R.id.skill_challenge_name))));
        // Held to check that the replacement is a new Video object rather than an edit of this
        // one.
        Data.Video before = skill("Sole Rolls").video;
        click(info.findViewById(R.id.reupload_btn));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        returnVideo(info);
        // The replace goes straight back to the path's list.
        waitFor(CoachSkillsSaveNewPathActivity.class);
        Data.Video after = skill("Sole Rolls").video;
        assertNotSame(before, after);
        // The new file path lies under video/uploads/, so the video came from an upload.
        assertTrue(after.files.get(0).contains("video/uploads/"));
    }

    @Test
    public void assignsAPathToATeamFoundBySearch() {
        CoachSkillsSaveNewPathActivity path = weakFoot();
        RecyclerView list = (RecyclerView) path.findViewById(R.id.my_recycler_view);
        // Weak Foot starts with no teams; the row's add-teams area opens the team picker.
        click(row(list, "0 teams assigned").findViewById(R.id.linearAddTeams));
        CoachSkillsAddTeamsChallengeActivity assign = waitFor(CoachSkillsAddTeamsChallengeActivity.class);
        RecyclerView teams = (RecyclerView) assign.findViewById(R.id.my_recycler_view);
        // Riverside U12 is listed before any search.
        row(teams, "Riverside U12");
        ((EditText) assign.findViewById(R.id.editSearchActivity)).setText("U17");
        // The search U17 narrows the list to the one matching team.
        waitUntil("only the search result listed", () -> teams.getAdapter().getItemCount() == 1 && find(teams, "Riverside U17") != null);
        click(row(teams, "Riverside U17").findViewById(R.id.buttonAdd));
        click(assign.findViewById(R.id.button_add_teams));
        waitFor(CoachSkillsSaveNewPathActivity.class);
        row(list, "1 teams assigned");
        synchronized (host.backend.store()) {
            // The path holds team 2, and a PlayerPath links user 1 to path 3, so the team's player
            // got the path.
            assertEquals(java.util.Collections.singletonList(2), path("Weak Foot").teams);
            boolean granted = false;
            // The |= keeps granted true once any record matches.
            for (Data.PlayerPath p : host.backend.store().playerPaths) granted |= p.user == 1 && p.path == 3;
            assertTrue("player1 of Riverside U17 got the path", granted);
        }
    }

    @Test
    public void aTeamSearchKeepsThePathsTeamsAssigned() {
        CoachSkillsActivity academy = academy();
        click(row((RecyclerView) page(academy, CoachSkillsFragment1.class).findViewById(R.id.my_recycler_view), "Ball Mastery"));
        CoachSkillsSaveNewPathActivity path = waitFor(CoachSkillsSaveNewPathActivity.class);
        click(row((RecyclerView) path.findViewById(R.id.my_recycler_view), "1 teams assigned").findViewById(R.id.linearAddTeams));
        CoachSkillsAddTeamsChallengeActivity assign = waitFor(CoachSkillsAddTeamsChallengeActivity.class);
        RecyclerView teams = (RecyclerView) assign.findViewById(R.id.my_recycler_view);
        // Ball Mastery already has Riverside U12, so its button shows the selected drawable before
        // any search.
        waitUntil("Riverside U12 ticked", () -> ticked(teams, "Riverside U12"));
        ((EditText) assign.findViewById(R.id.editSearchActivity)).setText("Riverside");
        // A search that finds both teams must keep U12's tick, so the saved list holds both ids,
        // compared as sets to ignore order.
        waitUntil("both teams found", () -> teams.getAdapter().getItemCount() == 2 && find(teams, "Riverside U17") != null);
        waitUntil("Riverside U12 still ticked", () -> ticked(teams, "Riverside U12"));
        click(row(teams, "Riverside U17").findViewById(R.id.buttonAdd));
        click(assign.findViewById(R.id.button_add_teams));
        waitFor(CoachSkillsSaveNewPathActivity.class);
        synchronized (host.backend.store()) {
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(1, 2)), new java.util.HashSet<>(path("Ball Mastery").teams));
        }
    }

    private boolean ticked(RecyclerView teams, String team) {
        View row = find(teams, team);
        // A row counts as ticked when its add button's drawable came from selected_coach; a row
        // not found counts as not ticked.
        return row != null && shadowOf(((ImageView) row.findViewById(R.id.buttonAdd)).getDrawable()).getCreatedFromResId() == R.drawable.selected_coach;
    }

    @Test
    public void pathAndSkillNeedNamesAndASkillWithoutVideoIsOnlySaved() {
        CoachSkillsActivity academy = academy();
        tap(academy.findViewById(R.id.textRightOfTabs));
        CoachSkillsAddCoachChallengeActivity create = waitFor(CoachSkillsAddCoachChallengeActivity.class);
        // Saving without a name shows a toast and creates nothing: the store still holds its three
        // paths.
        click(create.findViewById(R.id.button_save));
        assertEquals("Missing Path Name", ShadowToast.getTextOfLatestToast());
        synchronized (host.backend.store()) {
            assertEquals(3, host.backend.store().paths.size());
        }
        // Going back returns to the academy opened above, which is reused below.
        click(create.findViewById(R.id.backArrow));

        waitFor(CoachSkillsActivity.class);
        tab(academy, "PENDING");
        click(row((RecyclerView) page(academy, CoachSkillsFragment2.class).findViewById(R.id.my_recycler_view), "Weak Foot"));
        CoachSkillsSaveNewPathActivity path = waitFor(CoachSkillsSaveNewPathActivity.class);
        RecyclerView list = (RecyclerView) path.findViewById(R.id.my_recycler_view);
        click(row(list, "+ Add a skill").findViewById(R.id.button_add_skill_challenge));
        CoachSkillsAddSkillsChallengeActivity skill = waitFor(CoachSkillsAddSkillsChallengeActivity.class);
        // Submit stays off while the skill has no video.
        assertFalse(skill.findViewById(R.id.button_save_submit).isEnabled());
        ((EditText) skill.findViewById(R.id.skill_desc)).setText("Juggle with the weak foot.");
        // Without a name the save reaches the server, whose reason is shown as a toast.
        click(skill.findViewById(R.id.button_save));
        waitUntil("the server's reason shown", () -> "The skill needs a name.".equals(ShadowToast.getTextOfLatestToast()));
        // The route still ends at the skill form, so the refused save did not leave it.
        assertEquals(host.route.size() - 1, host.route.lastIndexOf("CoachSkillsAddSkillsChallengeActivity"));

        ((EditText) skill.findViewById(R.id.skill_name)).setText("Weak Foot Juggles");
        // Named but without a video, the skill is only saved: status Saved, and its row says
        // Saved, incomplete.
        click(skill.findViewById(R.id.button_save));
        waitFor(CoachSkillsSaveNewPathActivity.class);
        assertEquals("Saved", skill("Weak Foot Juggles").status);
        waitUntil("shown as saved", () -> find(list, "Weak Foot Juggles") != null
                && "Saved, incomplete".equals(text(find(list, "Weak Foot Juggles").findViewById(R.id.info_text))));
    }
}
