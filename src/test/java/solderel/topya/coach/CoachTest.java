package solderel.topya.coach;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import solderel.topya.AppTest;
import solderel.topya.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coach's screens: touch-driven buttons, drop-down picks, list rows and returned results. */
public abstract class CoachTest extends AppTest {

    /** A finger down and up on a view whose touch listener does the work. */
    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Opens the drop-down of a field and picks the entry that reads the given text. */
    protected void pick(AutoCompleteTextView field, String entry) {
        waitUntil(entry + " offered", () -> field.getAdapter() != null && indexOf(field, entry) >= 0);
        field.showDropDown();
        waitUntil("the drop-down of " + entry, field::isPopupShowing);
        try {
            // A tap on the entry in the drop-down list.
            Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            assertTrue(((ListPopupWindow) popup.get(field)).performItemClick(indexOf(field, entry)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitUntil(entry + " picked", () -> entry.equals(field.getText().toString()));
    }

    private static int indexOf(AutoCompleteTextView field, String entry) {
        for (int i = 0; i < field.getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(field.getAdapter().getItem(i)))) return i;
        return -1;
    }

    /** Waits for the row of a list that shows the text, laid out on screen. */
    protected View row(final ViewGroup list, final String text) {
        final View[] found = new View[1];
        waitUntil("a row showing " + text, () -> (found[0] = find(list, text)) != null);
        return found[0];
    }

    /** The row of a list that shows the text now, or null after scrolling the list on by half a screen (from the top again at its end). */
    protected static View find(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        if (list instanceof RecyclerView) {
            RecyclerView rows = (RecyclerView) list;
            if (rows.canScrollVertically(1)) rows.scrollBy(0, Math.max(1, rows.getHeight() / 2));
            else rows.scrollToPosition(0);
        } else if (list instanceof ListView) {
            ListView rows = (ListView) list;
            if (rows.canScrollList(1)) rows.scrollListBy(Math.max(1, rows.getHeight() / 2));
            else rows.setSelection(0);
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Opens the tab with the title on a tabbed screen. */
    protected void tab(Activity screen, String title) {
        click(row((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0), title));
    }

    /** The view of a tabbed screen's page, once it is made. */
    protected View page(Activity screen, Class<? extends Fragment> page) {
        final View[] found = new View[1];
        waitUntil(page.getSimpleName() + " shown", () -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
                if (page.isInstance(f) && f.getView() != null) found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The user picks (or records) a video in the app the screen handed the last outside intent
     * to; the screen gets it back as that app returns it.
     */
    protected void returnVideo(Activity screen) throws IOException {
        waitUntil("a video asked for", () -> !host.external.isEmpty());
        File video = File.createTempFile("picked", ".mp4", screen.getCacheDir());
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(video.toPath(), bytes);
        shadowOf(screen).receiveResult(host.external.remove(host.external.size() - 1), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(video)));
    }

    /** Whether the screen in front shows the text. */
    protected boolean showing(String text) {
        return host.visibleTexts().contains(text);
    }
}
