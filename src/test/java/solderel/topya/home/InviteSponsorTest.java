/*
 * Sets kid1's first sponsor link to Inactive in the backend store and signs in as kid1. It then
 * taps Freestyle, moves to the second pager page and taps the 1 vs 1 create entry, which must lead
 * to InviteSponsorActivity. The tests check the prefilled address, an invitation appended to the
 * sponsor list, an invitation changed elsewhere leaving the field empty, and a malformed address
 * being rejected with nothing written to the store. Every read and write of the store holds its
 * lock.
 */
package solderel.topya.home;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.freestyle.FreeStyleActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A player without an active sponsor is asked to invite one before a sponsor-gated action. */
public class InviteSponsorTest extends HomeScreenTest {

    /** kid1, whose parent has not confirmed yet, tries to create a challenge. */
    private InviteSponsorActivity openInvite() {
        // By default nothing changes after sign-in.
        return openInvite(() -> { });
    }

    /** afterSignIn changes the stand-in's data once the app holds the signed-in user. */
    private InviteSponsorActivity openInvite(Runnable afterSignIn) {
        synchronized (host.backend.store()) {
            // User 2 is kid1; the first sponsor link becomes Inactive, which is what makes the
            // create action ask for a sponsor.
            host.backend.store().user(2).sponsors.get(0).status = "Inactive";
        }
        MainActivity home = startAs("kid1", "kid1pass", MainActivity.class);
        synchronized (host.backend.store()) {
            // The change runs under the store's lock, so it is applied in one step with respect to
            // the backend.
            afterSignIn.run();
        }
        tap(home.getString(R.string.lbl_home_freestyle));
        FreeStyleActivity freestyle = waitFor(FreeStyleActivity.class);
        ((ViewPager) freestyle.findViewById(R.id.pager)).setCurrentItem(1);
        // Waits for the entry to show, then taps it or the nearest clickable parent.
        tap("Create a 1 vs 1 challenge");
        return waitFor(InviteSponsorActivity.class);
    }

    @Test
    public void playerWithoutActiveSponsorInvitesOne() {
        InviteSponsorActivity invite = openInvite();
        EditText email = (EditText) invite.findViewById(R.id.textViewEmail);
        // Prefilled from the sponsor on record.
        waitUntil("sponsor's address shown", () -> "parent1@example.test".equals(text(email)));
        email.setText("gran@example.test");
        ((EditText) invite.findViewById(R.id.textViewUsername)).setText("555-0199");
        click(invite.findViewById(R.id.buttonSend));

        waitUntil("back at the challenges", () -> host.current() instanceof FreeStyleActivity);
        assertEquals("Invite sent!", ShadowToast.getTextOfLatestToast());
        synchronized (host.backend.store()) {
            // The new invitation is appended after the existing link, so it sits at index 1.
            Data.SponsorLink sent = host.backend.store().user(2).sponsors.get(1);
            assertEquals("gran@example.test", sent.email);
            assertEquals("555-0199", sent.phone);
            // The sent link stays Inactive and gets an invitation code.
            assertEquals("Inactive", sent.status);
            assertNotNull(sent.invitationCode);
        }
    }

    @Test
    public void aSponsorInvitationNoLongerOpenLeavesTheFieldsToTheUser() {
        synchronized (host.backend.store()) {
            Data.SponsorLink pending = host.backend.store().user(2).sponsors.get(0);
            // No linked user, but an address and a code: the invitation is pending for someone
            // without an account.
            pending.user = null;
            pending.email = "gran@example.test";
            pending.invitationCode = "OLDCODE1";
        }
        // Sent again from elsewhere: the invitation the app knows of is gone.
        InviteSponsorActivity invite = openInvite(() -> host.backend.store().user(2).sponsors.get(0).invitationCode = "NEWCODE1");
        // Lets up to 500 ms pass, so a late screen change or a late prefill would have happened
        // before the checks.
        host.waitUntil(() -> false, 500);
        assertEquals(invite, host.current());
        // The field stays empty because the code the app knows no longer matches the store's.
        assertEquals("", text(invite.findViewById(R.id.textViewEmail)));
    }

    @Test
    public void anInvalidAddressIsNotSent() {
        InviteSponsorActivity invite = openInvite();
        EditText email = (EditText) invite.findViewById(R.id.textViewEmail);
        waitUntil("sponsor's address shown", () -> "parent1@example.test".equals(text(email)));
        email.setText("gran at home");
        click(invite.findViewById(R.id.buttonSend));
        // The error is set during the click itself, so it is checked without waiting.
        assertEquals("Invalid Email", String.valueOf(email.getError()));
        host.waitUntil(() -> false, 500);
        assertEquals(invite, host.current());
        synchronized (host.backend.store()) {
            // The list still holds only the original link, so nothing was sent.
            assertEquals(1, host.backend.store().user(2).sponsors.size());
        }
    }
}
