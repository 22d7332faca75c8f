/*
 * Covers a path's skill screen: playing the instruction video, uploading an attempt, the parent
 * and prerequisite gates, and the coach's comments. openSkill goes from the home through the path
 * screen into one skill and keeps the path screen in a field, so later waits can spot the return
 * to it. upload writes a generated video to the cache, waits for the app to send a chooser intent
 * and feeds the file back as that intent's result. Two tests put a CuttingProxy in front of the
 * backend and set the topya.server property to it before the app starts, stopping it in finally.
 */
package solderel.topya.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.AnimationActivity;
import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.player.skills.SkillsInfoActivity;
import solderel.topya.player.skills.SkillsInfoCommentsActivity;
import stand_in.Data;
import stand_in.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SkillDetailTest extends SkillScreens {

    /** The path's screen, with its list of skills. */
    private SkillsInfoActivity path;

    /** From the home through the path to one of its skills, as the given player. */
    private SkillsInfoActivity openSkill(String user, String password, String skill) {
        startAs(user, password, MainActivity.class);
        click(row(the("Ball Mastery")));
        path = waitFor(SkillsInfoActivity.class);
        click(row(the(skill)));
        waitUntil("the skill's screen", () -> host.current() instanceof SkillsInfoActivity && host.current() != path);
        return (SkillsInfoActivity) host.current();
    }

    /** A small video file of the gallery, as a content Uri would serve it. */
    private Uri pickedVideo(byte[] bytes) throws Exception {
        // Yields a file Uri in the app's cache; the file name is fixed, so each call overwrites
        // the previous pick.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return Uri.fromFile(file);
    }

    private static Data.PlayerSkill playerSkill(Store s, int id) {
        for (Data.PlayerSkill ps : s.playerSkills) if (ps.id == id) return ps;
        return null;
    }

    /** Picks the video for the upload button of the skill's screen, from the gallery. */
    private void upload(SkillsInfoActivity skill, byte[] video) throws Exception {
        // Counting the external intents first lets the wait look for exactly one new one, whatever
        // was recorded earlier.
        int before = host.external.size();
        click(the("Take or upload a video"));
        waitUntil("the gallery or camera offered", () -> host.external.size() == before + 1);
        Intent chooser = host.external.get(before);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Hands the picked file to the skill screen as the chooser's OK result, the way coming
        // back from the gallery would.
        shadowOf(skill).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pickedVideo(video)));
    }

    private static byte[] video(int size) {
        byte[] video = new byte[size];
        // The bytes depend only on the index, so the same size always gives an equal array for
        // comparison with the stored upload.
        for (int i = 0; i < size; i++) video[i] = (byte) (i * 31 + i / 997);
        return video;
    }

    /** The one upload of the run, once it is attached to kid1's Sole Rolls (player skill 5). */
    private Data.Upload attachedUpload() {
        Store s = host.backend.store();
        synchronized (s) {
            assertEquals("Accomplished", playerSkill(s, 5).status);
            // Exactly one upload must exist, which also makes iterator().next() return that
            // upload.
            assertEquals(1, s.uploads.size());
            Data.Upload upload = s.uploads.values().iterator().next();
            // attached set to true means the upload was joined to the player skill, not just
            // received.
            assertTrue(upload.attached);
            return upload;
        }
    }

    @Test
    public void watchesTheInstructionAndUploadsAnAttempt() throws Exception {
        SkillsInfoActivity skill = openSkill("kid1", "kid1pass", "Sole Rolls");
        waitForText("Not started");

        click(skill.findViewById(R.id.my_recycler_view).findViewById(R.id.image));
        // Tapping the thumbnail sends the video out as an ACTION_VIEW intent, which is recorded in
        // host.external.
        waitUntil("the video player opened", () -> !host.external.isEmpty());
        Intent play = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The stream address is built on the backend's base URL.
        assertEquals(host.backend.baseUrl() + "video/skill-2-360.mp4", play.getDataString());

        byte[] video = video(300 * 1024);
        upload(skill, video);
        waitUntil("back on the path's screen", () -> host.current() == path);
        // The route records AnimationActivity, so the app passed through that screen before
        // returning to the path.
        assertTrue(host.route.contains("AnimationActivity"));
        assertArrayEquals(video, attachedUpload().data);

        // The path's screen reloads; the skill now shows its status and the player's video.
        waitForProgressToEnd();
        click(row(the("Sole Rolls")));
        waitForText("Accomplished");
        waitForText("My video");
    }

    @Test
    public void anInterruptedUploadGoesOnFromTheBytesTheServerHas() throws Exception {
        // The connection drops after the first third of the video.
        CuttingProxy network = new CuttingProxy(host.backend.baseUrl(), (n, length) -> n == 1 ? length / 3 : length);
        // Set before openSkill starts the app.
        System.setProperty("topya.server", network.url());
        try {
            SkillsInfoActivity skill = openSkill("kid1", "kid1pass", "Sole Rolls");
            byte[] video = video(300 * 1024);
            upload(skill, video);
            waitUntil("back on the path's screen", () -> host.current() == path);
            assertArrayEquals(video, attachedUpload().data);
            // Two upload requests: the cut one and the one that resumes it.
            assertEquals(2, network.uploadHeads.size());
            // 300 * 1024 = 307200 bytes, and a third of that is 102400, so the second request
            // carries bytes 102400 through the last index, 307199.
            assertTrue(network.uploadHeads.get(1), network.uploadHeads.get(1).contains("Content-Range: bytes 102400-307199/307200\r\n"));
        } finally {
            // Stopping in finally releases the proxy even when an assertion fails.
            network.stop();
        }
    }

    @Test
    public void anUploadThatNeverGetsThroughGivesUp() throws Exception {
        // The rule lets no bytes through on any request.
        CuttingProxy network = new CuttingProxy(host.backend.baseUrl(), (n, length) -> 0);
        System.setProperty("topya.server", network.url());
        try {
            SkillsInfoActivity skill = openSkill("kid1", "kid1pass", "Sole Rolls");
            upload(skill, video(64 * 1024));
            // The toast is what ends the upload attempts.
            waitUntil("the upload given up", () -> "Can't upload video. Please check your internet connection and try again.".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(skill, host.current());
            synchronized (host.backend.store()) {
                // A failed upload leaves player skill 5 not started.
                assertEquals("NotStarted", playerSkill(host.backend.store(), 5).status);
            }
        } finally {
            network.stop();
        }
    }

    @Test
    public void aSkillTakesNoUploadUntilItsPrerequisiteIsAccomplished() {
        // Laws of the Game follows Toe Taps, whose video kid1 sent is still waiting for its review.
        openSkill("kid1", "kid1pass", "Laws of the Game");
        // While the prerequisite waits for its review, the upload button reads Prerequisite
        // Required and is disabled.
        assertFalse(the("Prerequisite Required").isEnabled());
        // Toe Taps (kid1's player skill 4) passes its review.
        synchronized (host.backend.store()) {
            playerSkill(host.backend.store(), 4).status = "Accomplished";
        }
        // Back on the home, the path's screen opens anew with the skills as they are now.
        host.current().onBackPressed();
        waitUntil("back on the path's screen", () -> host.current() == path);
        path.onBackPressed();
        waitFor(MainActivity.class);
        click(row(the("Ball Mastery")));
        click(row(the("Laws of the Game")));
        // The same button now reads Take or upload a video and is enabled.
        assertTrue(the("Take or upload a video").isEnabled());
    }

    @Test
    public void uploadingNeedsTheParentsPermission() {
        SkillsInfoActivity skill = openSkill("kid2", "kid2pass", "Sole Rolls");
        click(the("Take or upload a video"));
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals("Your parent has turned off permission for you to upload videos", text(refused.findViewById(android.R.id.message)));
        // No chooser intent went out, so the refusal comes before any gallery or camera is
        // offered.
        assertTrue(host.external.isEmpty());
    }

    @Test
    public void readsTheCoachsComments() {
        SkillsInfoActivity skill = openSkill("player1", "player1pass", "Toe Taps");
        waitForText("Accomplished");
        // The count of coach comments shows as 1.
        assertEquals("1", text(skill.findViewById(R.id.txtCoachComments)));
        // For this accomplished skill the upload button is gone.
        assertEquals(View.GONE, skill.findViewById(R.id.buttonTakeOrUploadVideo).getVisibility());

        click(skill.findViewById(R.id.coach_avatar));
        waitFor(SkillsInfoCommentsActivity.class);
        waitForText("I watched your Toe Taps video. Nice rhythm with both feet; keep the ball closer next time.");
        waitForText("Chris Trainer");
    }
}
