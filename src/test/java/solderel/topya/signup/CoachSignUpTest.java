/*
 * Walks a new coach through account creation and the onboarding wizard that follows it.
 * signUpAsCoach drives the sign-up pager from the splash screen through role, terms and the coach
 * form, and returns the wizard. The tests then act on the wizard's current page and follow the
 * screens it starts: camera, new team, club list and player invite. After each step they check the
 * backend store, reading it inside a block synchronized on the store.
 */
package solderel.topya.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import solderel.topya.AppTest;
import solderel.topya.R;
import solderel.topya.coach.CoachMainActivity;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.coach.my_teams.CoachMyTeamsAddNewTeam;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoInvitePlayerActivity;
import solderel.topya.coach.signup.CoachViewPagerSignUpActivity;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coach sign-up, then the coach onboarding wizard: profile image, first team, finish. */
public class CoachSignUpTest extends AppTest {

    /** The page in front (the pages beside it hold views with the same ids). */
    private static View page(ViewPager pager, PagerAdapter adapter) {
        // The cast assumes the adapter's items are support Fragments whose view has already been
        // created. Otherwise the cast fails or the returned view is null.
        return ((Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Taps the field, which opens its list, and picks the entry. */
    private void pick(AutoCompleteTextView view, String entry) {
        // A down and an up at the same point, with the same down time and 50 ms apart, make one
        // tap rather than two separate presses.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // The wait also requires a non-empty adapter, so the entries are present before they are
        // searched.
        waitUntil("list for " + entry + " shown", () -> view.isPopupShowing() && view.getAdapter().getCount() > 0);
        // Every match sets the selection, so with duplicate entries the last match is the one
        // completed.
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            if (entry.equals(view.getAdapter().getItem(i).toString())) view.setListSelection(i);
        view.performCompletion();
        // Confirms that completion wrote exactly the entry's text into the field.
        assertEquals(entry, text(view));
    }

    /** Registers a coach through the sign-up pages and waits for the onboarding wizard. */
    private CoachViewPagerSignUpActivity signUpAsCoach(String username, String inviteCode) {
        host.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        // Without a stored session the splash screen leads to sign-in, whose create_account is
        // called directly with a null view.
        waitFor(SignInActivity.class).create_account(null);
        SignUpScreenViewPagerActivity signUp = waitFor(SignUpScreenViewPagerActivity.class);
        // Each step looks the page up again, because the front page of the pager changes after the
        // role and terms steps.
        click(page(signUp.mPager, signUp.mPagerAdapter).findViewById(R.id.buttonCoach));
        click(page(signUp.mPager, signUp.mPagerAdapter).findViewById(R.id.buttonSignUpForFree));
        SignUpWebViewDialogActivity terms = waitFor(SignUpWebViewDialogActivity.class);
        click(terms.findViewById(R.id.buttonAccept));
        // Waiting for the sign-up screen again means the terms screen has handed back before the
        // pager is used.
        waitFor(SignUpScreenViewPagerActivity.class);
        // Skipping the invite-code page shows the coach form.
        click(page(signUp.mPager, signUp.mPagerAdapter).findViewById(R.id.buttonSkip));
        View form = page(signUp.mPager, signUp.mPagerAdapter);
        ((EditText) form.findViewById(R.id.textViewFirstName)).setText("Carla");
        ((EditText) form.findViewById(R.id.textViewLastName)).setText("Cruz");
        ((EditText) form.findViewById(R.id.textViewEmail)).setText(username + "@example.test");
        ((EditText) form.findViewById(R.id.textViewUsername)).setText(username);
        ((EditText) form.findViewById(R.id.textViewPassword)).setText("secret1");
        ((EditText) form.findViewById(R.id.textViewConfirmPassword)).setText("secret1");
        ((EditText) form.findViewById(R.id.textViewInviteCode)).setText(inviteCode);
        // inviteCode may be empty. When it holds a team code, the coach is attached to that team,
        // as the first test checks.
        click(form.findViewById(R.id.buttonSignUp));
        return waitFor(CoachViewPagerSignUpActivity.class);
    }

    @Test
    public void teamCodeTypedInTheCoachFormMakesTheCoachOneOfTheTeams() {
        signUpAsCoach("carlacruz", "RIV-U17-3K8");
        synchronized (host.backend.store()) {
            Data.User coach = host.backend.store().userByLogin("carlacruz");
            // The coach ends up in the coach list of the second stored team and with organization
            // 1.
            assertTrue(host.backend.store().teams.get(1).coaches.contains(coach.id));
            assertEquals(Integer.valueOf(1), coach.organization);
        }
    }

    @Test
    public void coachRegistersAndGoesThroughTheOnboardingWizard() {
        // An empty code means the coach joins no team here, so the wizard has to create the first
        // one.
        CoachViewPagerSignUpActivity wizard = signUpAsCoach("carlacruz", "");
        // The new coach has the default avatar, so the wizard asks for a picture first.
        Data.User coach;
        synchronized (host.backend.store()) {
            coach = host.backend.store().userByLogin("carlacruz");
            assertTrue(coach.hasRole("Coach"));
        }
        // The default avatar is read before the upload. The later check reads the same coach
        // object again, so it relies on the store updating that object in place.
        String defaultAvatar = coach.avatarUrl;
        assertEquals(0, wizard.mPager.getCurrentItem());
        // Next on the image page opens a choice dialog. Item 0 is taken as the camera option,
        // which the check on the intent's action confirms.
        click(page(wizard.mPager, wizard.mPagerAdapter).findViewById(R.id.buttonNext));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        // host.external is read as the list of intents sent outside the app; the first must be the
        // image capture.
        waitUntil("camera asked", () -> !host.external.isEmpty());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.external.get(0).getAction());
        // Returns the camera result as a 40 by 40 bitmap in the data extra, the form in which
        // ACTION_IMAGE_CAPTURE hands back a picture when no output URI is given.
        shadowOf(wizard).receiveResult(host.external.get(0), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        View one = page(wizard.mPager, wizard.mPagerAdapter);
        waitUntil("image added", () -> "Profile image added".equals(text(one.findViewById(R.id.textViewHeader))));
        synchronized (host.backend.store()) {
            assertNotEquals(defaultAvatar, coach.avatarUrl);
        }
        // Skip moves from the now finished image page to page 1.
        click(one.findViewById(R.id.buttonSkip));
        assertEquals(1, wizard.mPager.getCurrentItem());

        // The first team, with a club picked from the list.
        View two = page(wizard.mPager, wizard.mPagerAdapter);
        click(two.findViewById(R.id.buttonNext));
        CoachMyTeamsAddNewTeam newTeam = waitFor(CoachMyTeamsAddNewTeam.class);
        ((EditText) newTeam.findViewById(R.id.txtTeamName)).setText("Cruz Kickers");
        // Each pick fails unless the field ends up with exactly that text.
        pick((AutoCompleteTextView) newTeam.findViewById(R.id.txtAgeGroup), "U10");
        pick((AutoCompleteTextView) newTeam.findViewById(R.id.txtGender), "CoEd");
        pick((AutoCompleteTextView) newTeam.findViewById(R.id.txtCountry), "France");
        click(newTeam.findViewById(R.id.textAddClub));
        CoachAddOrganization clubs = waitFor(CoachAddOrganization.class);
        ListView list = (ListView) clubs.findViewById(R.id.listTeams);
        // Exactly two clubs are expected. Index 1 is picked, and the checks below expect the new
        // team to be in organization 1.
        waitUntil("clubs listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Riverside FC", list.getAdapter().getItem(1).toString());
        // A null view is passed; position 1 and id 1 go to the list's item listener.
        list.performItemClick(null, 1, 1);
        // Picking a club closes the list and returns to the team form, whose next button submits
        // the team.
        waitFor(CoachMyTeamsAddNewTeam.class);
        click(newTeam.findViewById(R.id.next_button));
        waitUntil("team created", () -> "Your first team is created!".equals(text(two.findViewById(R.id.textViewHeader))));
        Data.Team team;
        synchronized (host.backend.store()) {
            // The newly created team is taken to be the last one stored.
            team = host.backend.store().teams.get(host.backend.store().teams.size() - 1);
            assertEquals("Cruz Kickers", team.name);
            assertEquals(Integer.valueOf(1), team.organization);
            // The country picked by name is stored as its two-letter code, France as FR.
            assertEquals("FR", team.country);
            assertTrue(team.coaches.contains(coach.id));
        }

        // Inviting players can wait; the wizard ends on its last page.
        click(two.findViewById(R.id.buttonNext));
        CoachMyTeamsInfoInvitePlayerActivity invite = waitFor(CoachMyTeamsInfoInvitePlayerActivity.class);
        click(invite.findViewById(R.id.buttonSkip));
        waitUntil("last page", () -> wizard.mPager.getCurrentItem() == 2);
        click(page(wizard.mPager, wizard.mPagerAdapter).findViewById(R.id.buttonSkip));
        waitFor(CoachMainActivity.class);
    }
}
