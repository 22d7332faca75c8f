/*
 * Drives the notifications screen end to end against the in-memory backend store. Each test logs
 * in, opens the screen through the unread-count badge, acts on a row, then checks both the store
 * and the views. The private helpers read or seed the store under its monitor. Store state set
 * before startAs is what the app is served, and state changed mid-test (a fan relation, a new
 * notification) reaches the app on its next request.
 */
package solderel.topya.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.MainActivity;
import solderel.topya.R;
import solderel.topya.parent.ParentMainActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import stand_in.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notifications screen: the unread list, a notification's actions, marking read. */
public class NotificationsTest extends HomeScreenTest {

    /**
     * Linear scan of the store's notifications; returns null when no notification has that id.
     */
    private Data.Notification notification(int id) {
        synchronized (host.backend.store()) {
            for (Data.Notification n : host.backend.store().notifications) if (n.id == id) return n;
        }
        return null;
    }

    /**
     * Looks up the fan relation for the two ids; the decline test relies on this returning null
     * once the relation is removed.
     */
    private Data.Fan fan(int fan, int player) {
        synchronized (host.backend.store()) {
            return host.backend.store().fan(fan, player);
        }
    }

    /** A general notification for the user, as the server adds one. */
    private void notify(int user, String title, String message) {
        // Builds a notification as the store holds them and appends it, so the app sees it on its
        // next fetch; the store's nextId over the same list supplies the id, keeping it unique.
        synchronized (host.backend.store()) {
            Data.Notification n = new Data.Notification();
            n.id = host.backend.store().nextId(host.backend.store().notifications);
            n.user = user;
            n.type = "General";
            n.title = title;
            n.message = message;
            n.date = "2026-12-16T09:00:00";
            host.backend.store().notifications.add(n);
        }
    }

    /**
     * Enters the screen by tapping the unread-count badge, as a user does, rather than starting
     * the activity directly.
     */
    private NotificationsActivity openFromBadge(Activity home) {
        click(home.findViewById(R.id.txtNumberOfNotifications));
        return waitFor(NotificationsActivity.class);
    }

    @Test
    public void acceptingAFanRequestAnswersItAndMarksItRead() {
        MainActivity home = startAs("kid2", "kid2pass", MainActivity.class);
        // kid2 starts with exactly one unread item, the fan request the store keeps as
        // notification 2.
        assertEquals("1", text(home.findViewById(R.id.txtNumberOfNotifications)));
        NotificationsActivity screen = openFromBadge(home);
        waitUntil("request listed", () -> withText("player1 wants to be your fan.") != null);
        assertTrue(withText("Decline") != null);

        tap("Accept");
        // The row disappears because the answered notification is marked read and the screen lists
        // only unread ones.
        waitUntil("request gone", () -> withText("Fan request") == null);
        // Accepting turns the pending relation looked up as fan(1, 7) into an active one.
        assertEquals("Active", fan(1, 7).status);
        assertTrue(notification(2).read);
        // With the only row gone, the empty-list view shows and the screen's own badge drops to 0.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoSkills).getVisibility());
        assertEquals("0", text(screen.findViewById(R.id.txtNumberOfNotifications)));

        // The home's badge must also read 0 after returning, so the home refreshes its count on
        // coming back.
        backTo(home);
        assertEquals("0", text(home.findViewById(R.id.txtNumberOfNotifications)));
    }

    @Test
    public void decliningAFanRequestRemovesIt() {
        MainActivity home = startAs("kid2", "kid2pass", MainActivity.class);
        openFromBadge(home);
        tap("Decline");
        waitUntil("request gone", () -> withText("Fan request") == null);
        // Declining deletes the relation outright instead of changing its status.
        assertNull(fan(1, 7));
        assertTrue(notification(2).read);
    }

    @Test
    public void tappingANotificationWithoutActionsMarksItRead() {
        MainActivity home = startAs("player1", "player1pass", MainActivity.class);
        openFromBadge(home);
        // player1's "New fan" notification has no buttons, so tapping the row itself is what marks
        // it read.
        tap("kid1 is now your fan.");
        waitUntil("read", () -> notification(1).read);
        waitUntil("gone from the list", () -> withText("New fan") == null);
    }

    @Test
    public void aFailedActionLeavesTheNotificationUnread() {
        MainActivity home = startAs("kid2", "kid2pass", MainActivity.class);
        openFromBadge(home);
        waitUntil("request listed", () -> withText("Accept") != null);
        // The request is answered elsewhere meanwhile, so the server refuses the action.
        synchronized (host.backend.store()) {
            // Setting the relation to Active under the store's lock makes the request already
            // answered, so the server refuses the accept that follows.
            fan(1, 7).status = "Active";
        }
        tap("Accept");
        waitUntil("error shown", () -> ShadowToast.getTextOfLatestToast() != null);
        // On failure the app shows a toast and leaves both the read flag and the row untouched.
        assertFalse(notification(2).read);
        assertTrue(withText("Fan request") != null);
    }

    @Test
    public void theListPagesOnToOlderNotifications() {
        // Twelve tips plus player1's existing notification give 13 in all, more than the first
        // page holds.
        for (int i = 1; i <= 12; i++) notify(1, "Tip " + i, "Practice tip number " + i + ".");
        MainActivity home = startAs("player1", "player1pass", MainActivity.class);
        NotificationsActivity screen = openFromBadge(home);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        waitUntil("first page listed", () -> list.getAdapter().getItemCount() > 0);
        // Fewer than 13 after the first load proves the list is paged.
        assertTrue(list.getAdapter().getItemCount() < 13);
        // Scrolling to the end loads the next page.
        waitUntil("all listed", () -> {
            // Each poll scrolls to the current last row, which loads the next page, until all 13
            // are in; a single scroll would load only one more page.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 13;
        });
        // The notification seeded before the tips is the oldest, so it is reached only after the
        // last page.
        assertTrue(scrollTo(list, "kid1 is now your fan.") != null);
    }

    @Test
    public void parentHomeReloadsTheUserWhenNotificationsReturn() {
        // User 3 is parent1, whose badge then shows 1 for this notification.
        notify(3, "Hello", "Welcome back.");
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        assertEquals("1", text(home.findViewById(R.id.txtNumberOfNotifications)));
        NotificationsActivity screen = openFromBadge(home);
        tap("Welcome back.");
        waitUntil("gone from the list", () -> withText("Hello") == null);
        // Meanwhile another notification arrives; the home learns of it from the server.
        notify(3, "Again", "One more.");
        click(screen.findViewById(R.id.backArrow));
        waitUntil("home back", () -> host.current() == home);
        // The tapped one is read and no longer counts, so 1 here is the newly added notification;
        // the drawer's first entry carries the same count.
        waitUntil("count reloaded", () -> "1".equals(text(home.findViewById(R.id.txtNumberOfNotifications))));
        assertEquals("Notifications (1)", drawerLabel(home, 0));
    }
}
