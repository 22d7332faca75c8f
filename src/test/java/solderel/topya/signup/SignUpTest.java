/*
 * Drives the multi-page sign-up pager from a fresh start through role choice, terms, invite codes
 * and the player, parent and coach forms. It checks the toasts, the pager's page index and the
 * users, teams and sponsors the backend stores. The helpers keep one sign-up activity, find views
 * only on the page in front, type into and pick from fields, set birthdays through the date dialog
 * and wait for screens opened for a result to close. The page indexes asserted are 0 for the role,
 * 8 for the invite code, 2 for the player form, 3 for the parent invite, 5 for the parent form, 6
 * for kids and 7 for the coach form.
 */
package solderel.topya.signup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import solderel.topya.AppTest;
import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.coach.my_teams.CoachAddOrganization;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.signin.SignInActivity;
import solderel.topya.signin.SplashScreen;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Creating an account: role and terms, players, invite codes (also from a Branch link), parents with kids. */
public class SignUpTest extends AppTest {
    /**
     * Set by openSignUp or by the deep-link test; every view lookup goes through it.
     */
    private SignUpScreenViewPagerActivity signUp;

    /** From the app's start without a session: sign-in, then "Create account". */
    private void openSignUp() {
        host.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        // create_account is called directly with a null view instead of through a button on the
        // screen.
        waitFor(SignInActivity.class).create_account(null);
        signUp = waitFor(SignUpScreenViewPagerActivity.class);
    }

    /** Picks the role on page 0 and accepts the terms. */
    private void chooseRole(int button) {
        click(find(button));
        click(find(R.id.buttonSignUpForFree));
        SignUpWebViewDialogActivity terms = waitFor(SignUpWebViewDialogActivity.class);
        click(terms.findViewById(R.id.buttonAccept));
        // The terms are accepted here, so callers go on from the page that follows acceptance: 8,
        // or 2 when a code is already known.
        handBack(terms);
    }

    /** Waits until the screen started for a result has closed and handed its result to the screen below. */
    private void handBack(Activity started) {
        // The activity is compared by identity, so the wait ends as soon as any other activity is
        // in front.
        waitUntil(started.getLocalClassName() + " closed", () -> host.current() != started);
    }

    /** A view of the sign-up page in front (the pages beside it hold views with the same ids). */
    private View find(int id) {
        Fragment page = (Fragment) signUp.mPagerAdapter.instantiateItem(signUp.mPager, signUp.mPager.getCurrentItem());
        // getView is null if the page's view has not been created yet, and the lookup then throws.
        return page.getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) find(id)).setText(text);
    }

    /** Taps the field, which opens its list, and picks the entry. */
    private void pick(int id, String entry) {
        AutoCompleteTextView view = (AutoCompleteTextView) find(id);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Unlike the coach test's helper, this wait needs only the popup shown, not a non-empty
        // list.
        waitUntil("list for " + entry + " shown", view::isPopupShowing);
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            if (entry.equals(view.getAdapter().getItem(i).toString())) view.setListSelection(i);
        view.performCompletion();
        assertEquals(entry, text(view));
    }

    private void birthday(int year) {
        // Month 4 is May, since DatePicker months start at 0. So year 2000 is stored as
        // 2000-05-17.
        birthday(year, 4, 17);
    }

    private void birthday(int year, int month, int day) {
        // The field must be shown before it is tapped. The picker is then taken to be the latest
        // dialog.
        assertTrue(find(R.id.textViewBirthday).isShown());
        click(find(R.id.textViewBirthday));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Pressing the positive button hands the chosen date to the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void fillPlayer(String first, String last, String username) {
        type(R.id.textViewFirstName, first);
        type(R.id.textViewLastName, last);
        type(R.id.textViewEmail, username + "@example.test");
        type(R.id.textViewUsername, username);
        // Every account here gets the same password. Forms that have a confirmation field get it
        // typed separately.
        type(R.id.textViewPassword, "secret1");
    }

    /** The player form's second step, then its button. */
    private void completeProfile(int year, String gender) {
        completeProfile(year, 4, 17, gender);
    }

    private void completeProfile(int year, int month, int day, String gender) {
        // The first press moves the form to its second step and relabels the button Complete
        // Profile. The second press below submits.
        click(find(R.id.buttonSignUp));
        assertEquals("Complete Profile", text(find(R.id.buttonSignUp)));
        birthday(year, month, day);
        pick(R.id.textViewAutoCompleteGender, gender);
        click(find(R.id.buttonSignUp));
    }

    private Data.User user(String username) {
        synchronized (host.backend.store()) {
            // Gives null when no user has that login; the refusal tests rely on that.
            return host.backend.store().userByLogin(username);
        }
    }

    private void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void roleAndTermsLeadToTheInviteCodeThenTheRolesForm() {
        openSignUp();
        click(find(R.id.buttonCoach));
        assertEquals("Get Your TopYa! Trainer Account!", text(find(R.id.role_account_hint)));
        click(find(R.id.buttonSignUpForFree));
        SignUpWebViewDialogActivity terms = waitFor(SignUpWebViewDialogActivity.class);
        // Declining the terms leaves the pager on the role page.
        click(terms.findViewById(R.id.buttonDecline));
        handBack(terms);
        assertEquals(0, signUp.mPager.getCurrentItem());

        click(find(R.id.buttonSignUpForFree));
        terms = waitFor(SignUpWebViewDialogActivity.class);
        click(terms.findViewById(R.id.buttonAccept));
        handBack(terms);
        // Accepting opens page 8, the invite-code page. Skipping it shows the coach form on page
        // 7, which sets the activity's title.
        assertEquals(8, signUp.mPager.getCurrentItem());
        click(find(R.id.buttonSkip));
        assertEquals(7, signUp.mPager.getCurrentItem());
        assertEquals("Coach Account", text(signUp.findViewById(R.id.mainTitle)));
    }

    @Test
    public void playerRegistersAndLandsInThePlayersHome() {
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        click(find(R.id.buttonSkip));
        assertEquals(2, signUp.mPager.getCurrentItem());
        fillPlayer("Pat", "Price", "patprice");
        // Germany, picked by name, is stored as DE.
        pick(R.id.textViewCountry, "Germany");
        completeProfile(2000, "Female");
        waitFor(MainActivity.class);
        Data.User u = user("patprice");
        assertEquals("Price", u.lastName);
        assertEquals("DE", u.country);
        // Female is stored as Girl. The picker's month 4 appears as 05 in the stored date.
        assertEquals("Girl", u.gender);
        assertEquals("2000-05-17", u.dateOfBirth);
        assertTrue(u.hasRole("Player"));
        // The new username is saved in preferences, meaning the player is signed in after
        // registering.
        assertEquals("patprice", prefs().getUsername());
    }

    @Test
    public void playerUnder13InvitesAParentThenSignsIn() {
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        click(find(R.id.buttonSkip));
        fillPlayer("Kim", "Kurz", "kimkurz");
        // Born in 2020, the player is under 13. So the pager stops on page 3 to ask for a parent's
        // email before the home opens.
        completeProfile(2020, "Male");
        assertEquals(3, signUp.mPager.getCurrentItem());
        type(R.id.textViewEmail, "mum@example.test");
        click(find(R.id.buttonSend));
        waitFor(MainActivity.class);
        Data.User u = user("kimkurz");
        assertEquals("Boy", u.gender);
        assertEquals("mum@example.test", u.sponsors.get(0).email);
        // The parent is recorded only by the email given, with no linked user.
        assertNull(u.sponsors.get(0).user);
    }

    @Test
    public void aTwoLetterNamedPlayerWhoTurns13LaterThisYearGetsTheParentStep() {
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        click(find(R.id.buttonSkip));
        fillPlayer("Jo", "Li", "joli");
        // One day ahead, 13 years back: the player turns 13 tomorrow and is still 12 today, so the
        // age check must count months and days, not only years.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH is 0-based like the picker, so it is passed through unchanged.
        completeProfile(birthday.get(Calendar.YEAR) - 13, birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH), "Male");
        assertEquals(3, signUp.mPager.getCurrentItem());
        // Still on the parent step, no account exists yet for this username.
        assertNull(user("joli"));
    }

    @Test
    public void formsRefuseMissingOrBadFields() {
        // A fresh run: no country picked yet.
        SignUpScreenViewPagerActivity.countryData = null;
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        click(find(R.id.buttonSkip));
        fillPlayer("", "Price", "patprice");
        // Each bad field is fixed in turn so the next check is reached. The toasts are asserted at
        // once because these checks run on the click.
        click(find(R.id.buttonSignUp));
        assertEquals("First name is missing", ShadowToast.getTextOfLatestToast());
        fillPlayer("Pat", "Price", "patprice");
        // Five characters, one below the minimum of six.
        type(R.id.textViewPassword, "12345");
        click(find(R.id.buttonSignUp));
        assertEquals("Password must be a minimum of 6 characters", ShadowToast.getTextOfLatestToast());
        fillPlayer("Pat", "Price", "patprice");
        type(R.id.textViewEmail, "pat.example.test");
        click(find(R.id.buttonSignUp));
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        type(R.id.textViewEmail, "pat@example.test");
        // Everything on the first step is now valid, so this press moves to the second step. The
        // next press submits without a birthday.
        click(find(R.id.buttonSignUp));
        click(find(R.id.buttonSignUp));
        assertEquals("Select a valid birthday", ShadowToast.getTextOfLatestToast());

        // setCurrentPage jumps straight to the parent form, without going through the role pages.
        signUp.setCurrentPage(5);
        fillPlayer("Paula", "Price", "paulap");
        type(R.id.textViewConfirmPassword, "secret2");
        click(find(R.id.buttonNext));
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        type(R.id.textViewConfirmPassword, "secret1");
        click(find(R.id.buttonNext));
        // countryData was cleared above and no country was picked, so the country check fails
        // here.
        assertEquals("Country is not valid", ShadowToast.getTextOfLatestToast());

        // The coach form on page 7, refused for an empty email.
        signUp.setCurrentPage(7);
        fillPlayer("Carl", "Coach", "carlc");
        type(R.id.textViewConfirmPassword, "secret1");
        type(R.id.textViewEmail, "");
        click(find(R.id.buttonSignUp));
        assertEquals("Email is Missing", ShadowToast.getTextOfLatestToast());
        // None of the refused forms created a user.
        assertNull(user("patprice"));
        assertNull(user("paulap"));
        assertNull(user("carlc"));
    }

    @Test
    public void takenUsernameIsRefusedWithTheServersMessage() {
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        click(find(R.id.buttonSkip));
        fillPlayer("Pat", "Price", "player1");
        completeProfile(2000, "Male");
        // The refusal names the taken username, and the sign-up screen stays in front.
        waitUntil("refused", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("player1"));
        assertEquals(signUp, host.current());
        synchronized (host.backend.store()) {
            int players = 0;
            // Counted case-insensitively. Exactly one user named player1 may remain in any case.
            for (Data.User u : host.backend.store().users) if (u.username.equalsIgnoreCase("player1")) players++;
            assertEquals(1, players);
        }
    }

    @Test
    public void knownInviteCodeFillsInTheFormAndJoinsTheTeam() {
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        // A known code fills in first name, last name and email from the invitation; only the
        // username and password are typed.
        type(R.id.textViewInviteCode, "RIV-INV-K2M");
        click(find(R.id.buttonEnterCode));
        waitUntil("player page", () -> signUp.mPager.getCurrentItem() == 2);
        assertEquals("Nia", text(find(R.id.textViewFirstName)));
        assertEquals("Newton", text(find(R.id.textViewLastName)));
        assertEquals("nia.newton@example.test", text(find(R.id.textViewEmail)));
        type(R.id.textViewUsername, "nianewton");
        type(R.id.textViewPassword, "secret1");
        completeProfile(2005, "Female");
        waitFor(MainActivity.class);
        synchronized (host.backend.store()) {
            Data.Team team = host.backend.store().teams.get(0);
            assertTrue(team.members.contains(user("nianewton").id));
            // Joining through the code uses up the first team's invitation, leaving its list
            // empty.
            assertTrue(team.invitations.isEmpty());
        }
    }

    @Test
    public void unknownInviteCodeShowsTheCodesError() {
        openSignUp();
        chooseRole(R.id.buttonPlayer);
        type(R.id.textViewInviteCode, "NOPE-123");
        click(find(R.id.buttonEnterCode));
        // The error is a support AlertDialog. Waiting on that type lets the wait skip any earlier
        // dialog of another kind.
        waitUntil("error shown", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The invitation code NOPE-123 is not valid.", text(dialog.findViewById(android.R.id.message)));
        // The pager stays on the code page and no code model is kept.
        assertEquals(8, signUp.mPager.getCurrentItem());
        assertNull(signUp.inviteCodeModel);
    }

    @Test
    public void branchLinksCodeSkipsTheCodePageAndHidesTheParentRole() {
        // SplashScreen's start of sign-up for a Branch link; sign-in never opened in this run.
        SignInActivity.fa = null;
        // Launched directly with a role extra and a code extra. The screen looks the code up on
        // its own, hence the wait until inviteCodeModel is set.
        host.launch(SignUpScreenViewPagerActivity.class, new Intent().putExtra("ROLE_FROM_BRANCH_IO", 1).putExtra("CODE_FROM_BRANCH_IO", "RIV-U12-7Q4"));
        signUp = waitFor(SignUpScreenViewPagerActivity.class);
        waitUntil("code looked up", () -> signUp.inviteCodeModel != null);
        // When a code comes from the intent, the parent role button is GONE.
        assertEquals(View.GONE, find(R.id.buttonParent).getVisibility());
        chooseRole(R.id.buttonPlayer);
        // With the code already known, accepting the terms skips page 8 and lands on the player
        // form.
        assertEquals(2, signUp.mPager.getCurrentItem());
        fillPlayer("Ben", "Brook", "benbrook");
        // Born in 2018 the player is under 13 and reaches page 3. Skipping the parent invite still
        // finishes sign-up and joins the code's team.
        completeProfile(2018, "Male");
        assertEquals(3, signUp.mPager.getCurrentItem());
        click(find(R.id.buttonSkip));
        waitFor(MainActivity.class);
        synchronized (host.backend.store()) {
            assertTrue(host.backend.store().teams.get(0).members.contains(user("benbrook").id));
        }
    }

    @Test
    public void parentRegistersWithTwoKids() {
        openSignUp();
        chooseRole(R.id.buttonParent);
        click(find(R.id.buttonSkip));
        // Skipping the code page after choosing parent opens the parent form on page 5.
        assertEquals(5, signUp.mPager.getCurrentItem());
        fillPlayer("Paula", "Price", "paulap");
        type(R.id.textViewConfirmPassword, "secret1");
        pick(R.id.textViewCountry, "United Kingdom");
        click(find(R.id.buttonNext));
        // Next creates the parent account before the kids page, so the parent can be checked at
        // once as a Sponsor from GB.
        waitUntil("kids page", () -> signUp.mPager.getCurrentItem() == 6);
        Data.User parent = user("paulap");
        assertTrue(parent.hasRole("Sponsor"));
        assertEquals("GB", parent.country);

        fillPlayer("Tom", "Price", "tomprice");
        birthday(2012);
        pick(R.id.textViewGender, "Male");
        // The club field opens the club list as a separate screen for a result.
        click(find(R.id.textViewSoccerCluub));
        CoachAddOrganization clubs = waitFor(CoachAddOrganization.class);
        ListView list = (ListView) clubs.findViewById(R.id.listTeams);
        waitUntil("clubs listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("Hilltop United", list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        // The first club is picked. handBack waits until the list screen has closed, and its
        // choice then shows in the field.
        handBack(clubs);
        assertEquals("Hilltop United", text(find(R.id.textViewSoccerCluub)));
        // This adds the current kid, empties the form for another and relabels the button.
        click(find(R.id.button2));
        waitForToast("Player successfully added! ");
        assertEquals("Add Another Player", text(find(R.id.button2)));
        assertEquals("", text(find(R.id.textViewUsername)));

        // The second kid, with no club picked, joins none (not the first kid's).
        fillPlayer("Tia", "Price", "tiaprice");
        birthday(2014);
        pick(R.id.textViewGender, "Female");
        // Finish adds the second kid and opens the parent home.
        click(find(R.id.buttonFinish));
        waitFor(ParentMainActivity.class);

        synchronized (host.backend.store()) {
            assertEquals(2, host.backend.store().kids(parent).size());
            Data.User tia = user("tiaprice");
            // The kid's first sponsor points at the parent's id.
            assertEquals(parent.id, (int) tia.sponsors.get(0).user);
            assertEquals("Girl", tia.gender);
            // The first kid has organization 3 from the picked club; the second has no
            // organization.
            assertEquals(Integer.valueOf(3), user("tomprice").organization);
            assertNull(tia.organization);
        }
    }
}
