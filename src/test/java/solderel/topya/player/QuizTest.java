/*
 * Takes player1's two-question quiz through the app and checks what passing, failing twice and a
 * system recreation do to the screens, stored player skill 3 and the saved preferences.
 * openTheQuizSkill walks from the home through the path screen to the quiz's skill screen and
 * keeps both SkillsInfoActivity instances, since later waits tell them apart only by identity.
 * takeQuiz answers both questions, waits until the store holds both answers, then presses Submit
 * and leaves the result screen to each test. Store reads happen inside a synchronized block on the
 * store.
 */
package solderel.topya.player;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.player.quiz.TakeTheQuizActivity;
import solderel.topya.player.skills.SkillsInfoActivity;
import stand_in.Data;
import stand_in.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuizTest extends SkillScreens {
    /**
     * Both fields are set by openTheQuizSkill, which every test calls before using them.
     */
    private SkillsInfoActivity path;
    private SkillsInfoActivity skill;

    /** player1's "Laws of the Game" quiz (player skill 3): from the home to the quiz's skill screen. */
    private void openTheQuizSkill() {
        startAs("player1", "player1pass", MainActivity.class);
        click(row(the("Ball Mastery")));
        path = waitFor(SkillsInfoActivity.class);
        click(row(the("Laws of the Game")));
        // Both screens are SkillsInfoActivity, so the new one is told apart from path by identity.
        waitUntil("the quiz's skill screen", () -> host.current() instanceof SkillsInfoActivity && host.current() != path);
        skill = (SkillsInfoActivity) host.current();
        // Take the quiz appearing marks the skill screen as loaded.
        waitForText("Take the quiz");
    }

    private Data.PlayerSkill quiz() {
        // Returns null when player skill 3 is absent; every caller invokes it inside a block
        // synchronized on the store.
        for (Data.PlayerSkill ps : host.backend.store().playerSkills) if (ps.id == 3) return ps;
        return null;
    }

    /** Answers the two questions with the given choices, submits, and returns the quiz screen. */
    private TakeTheQuizActivity takeQuiz(String first, String second) {
        click(the("Take the quiz"));
        TakeTheQuizActivity quiz = waitFor(TakeTheQuizActivity.class);
        waitForText("QUESTION 1/2");
        View next = quiz.findViewById(R.id.button_next);
        // Next starts disabled and the next two lines check that choosing an answer enables it.
        assertFalse(next.isEnabled());
        choose(first);
        assertTrue(next.isEnabled());
        click(next);
        waitForText("QUESTION 2/2");
        choose(second);
        click(next);
        waitForText("You answered 2 of 2 questions.\nPress Submit to finish the quiz.");
        // After the last question the same button reads Submit, so the later click on next
        // submits.
        assertEquals("Submit", text(next));
        Store s = host.backend.store();
        // Waits until the store records both answers for player skill 3, so Submit is pressed only
        // after they have arrived.
        waitUntil("both answers posted", () -> {
            synchronized (s) {
                return quiz().answers.size() == 2;
            }
        });
        click(next);
        return quiz;
    }

    private void choose(String answer) {
        View v = the(answer);
        while (v.getId() != R.id.unswerMainLayout) v = (View) v.getParent();
        click(v);
    }

    @Test
    public void passingTheQuizAccomplishesTheSkill() {
        openTheQuizSkill();
        // This test passes with 11 and The corner arc; the failure test changes one of them on
        // each try.
        takeQuiz("11", "The corner arc");
        click(the("Continue"));
        // Continue finishes the skill screen, which leaves RESULT_OK behind, and the path screen
        // comes back to the front.
        waitUntil("the skill's screen closed", () -> host.current() == path);
        assertEquals(Activity.RESULT_OK, shadowOf(skill).getResultCode());
        synchronized (host.backend.store()) {
            assertEquals("Accomplished", quiz().status);
        }
    }

    @Test
    public void aQuestionRecreatedByTheSystemKeepsItsOwnQuestion() {
        openTheQuizSkill();
        click(the("Take the quiz"));
        TakeTheQuizActivity quiz = waitFor(TakeTheQuizActivity.class);
        choose("11");
        click(quiz.findViewById(R.id.button_next));
        waitForText("QUESTION 2/2");
        click(quiz.findViewById(R.id.backButton));
        waitForText("QUESTION 1/2");

        // The system recreates the shown fragment from its class and arguments alone.
        FragmentManager fm = quiz.getSupportFragmentManager();
        // Replacing the shown fragment with one built only from its class name and arguments, as
        // the system does on recreation, loses anything the question held only in fields.
        Fragment shown = fm.findFragmentById(R.id.container);
        fm.beginTransaction().replace(R.id.container,
                Fragment.instantiate(quiz, shown.getClass().getName(), shown.getArguments())).commitNow();
        waitForText("QUESTION 1/2");
        // the waits until 11 is shown, so a recreated fragment showing another question times out
        // here.
        the("11");
    }

    @Test
    public void aQuizWithoutAnInstructionVideoOpens() {
        synchronized (host.backend.store()) {
            // With the skill's video set to null, the quiz must still open.
            host.backend.store().skill(3).video = null;
        }
        openTheQuizSkill();
        click(the("Take the quiz"));
        waitFor(TakeTheQuizActivity.class);
    }

    @Test
    public void aSecondFailureLocksTheQuizUntilTheVideoIsWatched() {
        openTheQuizSkill();
        // First try: 9 is the wrong answer for question 1.
        takeQuiz("9", "The corner arc");
        waitForText("We're sorry, you didn't pass the quiz this time.");
        click(the("Try again"));
        waitUntil("back on the skill", () -> host.current() == skill);
        // After a single failure, the second-retake flag for skill 3 is still off.
        assertFalse(prefs().isQuizSeccondRetakeFail("3"));

        // Second try: question 1 right, question 2 wrong.
        takeQuiz("11", "The penalty spot");
        waitForText("We're sorry, you didn't pass the quiz a second time. Watch the skill video again before you retake it.");
        click(the("Try again"));
        waitUntil("back on the skill", () -> host.current() == skill);
        synchronized (host.backend.store()) {
            assertEquals("MakingProgress", quiz().status);
            // The second failure leaves the skill in progress with two attempts counted.
            assertEquals(2, quiz().attempts);
        }

        // Locked: the quiz doesn't open.
        click(the("Take the quiz"));
        AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sorry.isShowing());
        // The locked quiz only shows a dialog; the skill screen stays in front.
        assertEquals(skill, host.current());
        sorry.dismiss();

        // Watching the instruction video lifts the lock.
        click(skill.findViewById(R.id.my_recycler_view).findViewById(R.id.image));
        click(the("Take the quiz"));
        waitFor(TakeTheQuizActivity.class);
    }
}
