package solderel.topya.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import solderel.topya.AppTest;
import solderel.topya.R;

import static org.junit.Assert.assertSame;

/** Opens the side menu items of a role's home the way a person taps them. */
abstract class HomeScreenTest extends AppTest {

    /** Taps the drawer item at the given position. */
    protected void drawer(Activity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.drawerList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the drawer item and waits for the screen it opens. */
    protected <T extends Activity> T drawer(Activity home, int position, Class<T> screen) {
        drawer(home, position);
        return waitFor(screen);
    }

    /** Goes back from the screen in front to the home. */
    protected void backTo(Activity home) {
        host.current().onBackPressed();
        waitUntil("back at " + home.getClass().getSimpleName(), () -> host.current() == home);
    }

    /** The label of the drawer item at the given position. */
    protected static String drawerLabel(Activity home, int position) {
        ListView list = (ListView) home.findViewById(R.id.drawerList);
        return String.valueOf(list.getAdapter().getItem(position));
    }

    /** The last intent the app handed to another app. */
    protected Intent lastExternal() {
        return host.external.get(host.external.size() - 1);
    }

    /** The shown view on the screen in front whose text is the given one, or null. */
    protected View withText(String text) {
        return find(host.current().getWindow().getDecorView(), text);
    }

    /** Waits for a view with the given text on the screen in front and taps it (or the row holding it). */
    protected void tap(String text) {
        waitUntil("\"" + text + "\" shown", () -> withText(text) != null);
        View view = withText(text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        click(view);
    }

    /** Scrolls the list through its rows, as a person would, to a row showing the text; null if none does. */
    protected View scrollTo(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.waitUntil(() -> false, 100);
            View found = find(list, text);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected void assertFront(Activity screen) {
        assertSame(screen, host.current());
    }
}
