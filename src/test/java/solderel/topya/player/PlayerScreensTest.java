package solderel.topya.player;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import solderel.topya.AppTest;
import solderel.topya.MainActivity;
import solderel.topya.R;

import static org.junit.Assert.assertNotNull;

/**
 * What the player's screens have in common for their tests: the home's buttons, the tab pages,
 * the filter dropdowns and the list rows.
 */
public abstract class PlayerScreensTest extends AppTest {

    /** Starts the app as the player and taps the home's button with the given label. */
    protected <T extends Activity> T openFromHome(String username, String password, String button, Class<T> screen) {
        MainActivity home = startAs(username, password, MainActivity.class);
        click(withText(home.getWindow().getDecorView(), button));
        return waitFor(screen);
    }

    /** The shown view whose text is the given one. */
    protected static View withText(View root, String text) {
        View found = find(root, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view of the tab page that holds the given fragment, once it is made. */
    protected View page(FragmentActivity screen, Class<? extends Fragment> fragment) {
        waitUntil(fragment.getSimpleName() + " shown", () -> pageOrNull(screen, fragment) != null);
        return pageOrNull(screen, fragment);
    }

    private static View pageOrNull(FragmentActivity screen, Class<? extends Fragment> fragment) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (fragment.isInstance(f) && f.getView() != null) return f.getView();
        return null;
    }

    /** Opens the dropdown and picks the entry at the given position, as a tap on it does. */
    protected void pick(AutoCompleteTextView filter, int position) {
        click(filter);
        waitUntil("dropdown shown", filter::isPopupShowing);
        filter.setListSelection(position);
        filter.performCompletion();
    }

    /** The list's rows, once it shows at least the given number. */
    protected List<View> rows(RecyclerView list, int atLeast) {
        waitUntil(atLeast + " rows shown", () -> list.getChildCount() >= atLeast);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The texts of the list's rows, one string per row. */
    protected static List<String> rowTexts(RecyclerView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(texts(list.getChildAt(i)));
        return texts;
    }

    protected static String texts(View view) {
        if (!view.isShown()) return "";
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    protected static RecyclerView list(View root) {
        return (RecyclerView) root.findViewById(R.id.my_recycler_view);
    }
}
