/*
 * Exercises the parent store, which parent1 opens from the home screen and browses across three
 * tabs (featured, all, purchased). Purchases for a kid go through a dialog that lists the kids.
 * Rows are found by walking the shown views for a product or kid name and climbing up to the
 * RecyclerView's child, so tests don't depend on row positions. Results are checked against the
 * backend store's purchase list, read or changed while holding its lock. Without a billing object
 * set on the host, a paid purchase ends in a cancel.
 */
package solderel.topya.parent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import solderel.topya.AppTest;
import solderel.topya.R;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.parent.store.ParentStoreDialogActivity;
import solderel.topya.parent.store.ParentStoreFragmentThree;
import solderel.topya.parent.store.ParentStoreFragmentTwo;
import solderel.topya.parent.store.ParentStoreItemInfoActivity;
import solderel.topya.parent.store.stycky_recyclerview.OpenItemsFilteredByHeaderActivity;
import solderel.topya.parent.store.stycky_recyclerview.StickyHeaderFragment;
import solderel.topya.player.skills.SkillsInfoActivity;
import stand_in.Data;
import stand_in.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class ParentStoreTest extends AppTest {

    /**
     * Logs in as parent1 and taps the store row on the parent home screen, then returns the store
     * once it is in front.
     */
    private ParentStoreActivity openStore() {
        ParentMainActivity home = startAs("parent1", "parent1pass", ParentMainActivity.class);
        click(home.findViewById(R.id.row6_parent));
        return waitFor(ParentStoreActivity.class);
    }

    private void openTab(ParentStoreActivity store, int tab) {
        // The tab layout's first child is the strip of tab views. Clicking the one at index tab
        // must move the pager to the same index, which the assertion checks.
        ViewGroup strip = (ViewGroup) ((ViewGroup) store.findViewById(R.id.tabs)).getChildAt(0);
        click(strip.getChildAt(tab));
        assertEquals(tab, ((ViewPager) store.findViewById(R.id.pager)).getCurrentItem());
    }

    /** The shown list row under root that holds a view with this id and text. */
    private static View row(View root, int id, String text) {
        // Hidden subtrees are skipped, so a matching view on an off-screen page is never returned.
        if (!root.isShown()) return null;
        if (root.getId() == id && text.equals(text(root))) {
            // Climbs from the matching view until its parent is a RecyclerView, giving the whole
            // row; the match must lie inside a RecyclerView.
            View v = root;
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        // Depth-first search over the children, so the first match in child order wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        return null;
    }

    /** The row of the product on the store's tab. */
    private View pageRow(int tab, String product) {
        View[] found = new View[1];
        waitUntil(product + " listed", () -> {
            // Each tab's fragment is reached through its static getInstance: 0 is the
            // sticky-header fragment, 1 the second fragment, and any other value the third. The
            // lookup repeats until that fragment has a view and the product's row is shown.
            android.support.v4.app.Fragment page = tab == 0 ? StickyHeaderFragment.getInstance()
                    : tab == 1 ? ParentStoreFragmentTwo.getInstance() : ParentStoreFragmentThree.getInstance();
            return page.getView() != null && (found[0] = row(page.getView(), R.id.txtProductName, product)) != null;
        });
        return found[0];
    }

    /** Waits until a finished screen has closed and the one that started it is back with its result. */
    private void deliver(Activity started, Activity below) {
        // Closing is detected by the screen below becoming the host's current activity again.
        waitUntil(started.getClass().getSimpleName() + " closed", () -> host.current() == below);
    }

    /**
     * Taps the product's price to open the purchase dialog, waits for the kid's row in its list,
     * then taps that kid's price. The dialog is returned so the caller can follow what it does
     * next.
     */
    private ParentStoreDialogActivity buyFor(int tab, String product, String kid) {
        click(pageRow(tab, product).findViewById(R.id.price_text_box));
        ParentStoreDialogActivity dialog = waitFor(ParentStoreDialogActivity.class);
        View[] kidRow = new View[1];
        waitUntil(kid + " offered", () -> (kidRow[0] = row(dialog.findViewById(R.id.my_recycler_view), R.id.txtName, kid)) != null);
        click(kidRow[0].findViewById(R.id.price_text_box));
        return dialog;
    }

    private Data.Purchase lastPurchase() {
        Store s = host.backend.store();
        synchronized (s) {
            // Returns the newest purchase; the list must not be empty, or get throws.
            return s.purchases.get(s.purchases.size() - 1);
        }
    }

    @Test
    public void browsesFeaturedAllAndPurchased() {
        ParentStoreActivity store = openStore();
        assertEquals("$2.99", text(pageRow(0, "Touch and Control").findViewById(R.id.price_text_box)));
        openTab(store, 1);
        assertEquals("$1.99", text(pageRow(1, "First Touch").findViewById(R.id.price_text_box)));
        openTab(store, 2);
        assertEquals("Skill Academy | kid1", text(pageRow(2, "Ball Mastery").findViewById(R.id.txtProductDescription)));
    }

    @Test
    public void buysAFreeItemForAKidWithoutBilling() {
        synchronized (host.backend.store()) {
            // Product index 1 is made free, so buying it must not start any billing flow.
            host.backend.store().products.get(1).price = 0;
        }
        ParentStoreActivity store = openStore();
        openTab(store, 1);
        ParentStoreDialogActivity dialog = buyFor(1, "First Touch", "Kim Parker");
        deliver(dialog, store);
        // No intent-sender request on the dialog means no billing flow was launched.
        assertNull(shadowOf(dialog).getLastIntentSenderRequest());
        Data.Purchase bought = lastPurchase();
        // The recorded purchase names product 2 and user 2, the ids the test data gives First
        // Touch and Kim Parker.
        assertEquals(2, bought.product);
        assertEquals(2, bought.user);
        openTab(store, 2);
        // After buying, First Touch shows on the purchased tab under kid1.
        assertEquals("Skill Academy | kid1", text(pageRow(2, "First Touch").findViewById(R.id.txtProductDescription)));
    }

    @Test
    public void anUnpaidPurchaseIsCanceledAndNotRecorded() {
        ParentStoreActivity store = openStore();
        // Counted before buying so the test can show that no purchase was added.
        int before = host.backend.store().purchases.size();
        ParentStoreDialogActivity dialog = buyFor(0, "Touch and Control", "Max Parker");
        waitUntil("canceled", () -> "Canceled".equals(ShadowToast.getTextOfLatestToast()));
        // After a cancel the dialog stays in front instead of returning to the store.
        assertSame(dialog, host.current());
        synchronized (host.backend.store()) {
            assertEquals(before, host.backend.store().purchases.size());
        }
    }

    @Test
    public void aPaidPurchaseIsRecordedForTheKid() {
        // PaidBilling makes the billing flow succeed. The purchase then records the buying parent
        // (3) apart from the kid it is for (7).
        host.useBilling(new PaidBilling(RuntimeEnvironment.getApplication()));
        ParentStoreActivity store = openStore();
        ParentStoreDialogActivity dialog = buyFor(0, "Touch and Control", "Max Parker");
        deliver(dialog, store);
        Data.Purchase bought = lastPurchase();
        assertEquals(3, bought.product);
        assertEquals(7, bought.user);
        assertEquals(3, bought.buyer);
    }

    @Test
    public void showsAnItemsInfoAndBuysFromIt() {
        ParentStoreActivity store = openStore();
        // Tapping the row itself, not its price, opens the item's info screen.
        click(pageRow(0, "Touch and Control"));
        ParentStoreItemInfoActivity info = waitFor(ParentStoreItemInfoActivity.class);
        assertEquals("Ball Mastery and First Touch together.", text(info.findViewById(R.id.txtDescription)));
        assertEquals("Skill Academy", text(info.findViewById(R.id.txtProductDescription)));
        click(info.findViewById(R.id.price_text_box));
        // Buying from the info screen first returns to the store, which then opens the purchase
        // dialog for the same product.
        deliver(info, store);
        ParentStoreDialogActivity dialog = waitFor(ParentStoreDialogActivity.class);
        assertEquals("Touch and Control", text(dialog.findViewById(R.id.txtProductName)));
    }

    @Test
    public void opensAProvidersItemsFromItsHeader() {
        openStore();
        RecyclerView featured = (RecyclerView) pageRow(0, "Touch and Control").getParent();
        // The list is drawn into a bitmap first, so its header is rendered before the tap at (10,
        // 10) near the list's top that should open the header's provider.
        featured.draw(new Canvas(Bitmap.createBitmap(featured.getWidth(), featured.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap.
        featured.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        featured.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        OpenItemsFilteredByHeaderActivity provider = waitFor(OpenItemsFilteredByHeaderActivity.class);
        assertEquals("Skill Academy", text(provider.findViewById(R.id.mainTitle)));
        // The provider screen must list both of Skill Academy's items.
        waitUntil("the provider's items listed", () -> row(provider.findViewById(R.id.my_recycler_view), R.id.txtProductName, "First Touch") != null
                && row(provider.findViewById(R.id.my_recycler_view), R.id.txtProductName, "Touch and Control") != null);
    }

    @Test
    public void keepsProvidersWhoseNamesEndAlikeUnderTheirOwnHeaders() {
        synchronized (host.backend.store()) {
            // Renaming organization 1 to Riverside Academy gives two providers whose names both
            // end in Academy. Making product index 1 featured and from provider 1 adds a second
            // header to the featured list.
            host.backend.store().organization(1).name = "Riverside Academy";
            host.backend.store().products.get(1).featured = true;
            host.backend.store().products.get(1).provider = 1;
        }
        openStore();
        View second = pageRow(0, "Touch and Control");
        RecyclerView featured = (RecyclerView) second.getParent();
        featured.draw(new Canvas(Bitmap.createBitmap(featured.getWidth(), featured.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // The tap lands 5 pixels above the Touch and Control row, on the header drawn for it,
        // which must open Skill Academy and not Riverside Academy.
        featured.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, second.getTop() - 5, 0));
        featured.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, second.getTop() - 5, 0));
        OpenItemsFilteredByHeaderActivity provider = waitFor(OpenItemsFilteredByHeaderActivity.class);
        assertEquals("Skill Academy", text(provider.findViewById(R.id.mainTitle)));
    }

    @Test
    public void opensAPurchasedPath() {
        ParentStoreActivity store = openStore();
        openTab(store, 2);
        // A purchased path opens the skills info screen, which must show its skill Sole Rolls.
        click(pageRow(2, "Ball Mastery"));
        waitFor(SkillsInfoActivity.class);
        waitUntil("the path's skills shown", () -> host.visibleTexts().contains("Sole Rolls"));
    }
}
