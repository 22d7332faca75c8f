package solderel.topya.player;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import solderel.topya.AppTest;

/** Finds what the player sees on a tall screen, so that every row of these short lists is laid out. */
@Config(qualifiers = "w360dp-h1400dp")
abstract class SkillScreens extends AppTest {
    private Bitmap frame;

    /** The screen in front. */
    View root() {
        return host.current().getWindow().getDecorView();
    }

    /** Draws the screen once, as the display does: a pager moves on to a tapped tab while drawing. */
    View drawn() {
        View root = root();
        if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
            frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(frame));
        return root;
    }

    /** The views on screen under root whose text is exactly the given one. */
    static List<View> shown(View root, String text) {
        List<View> found = new ArrayList<View>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<View> found) {
        // Off-screen pages of a pager are not seen.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // Html text ends in paragraph breaks.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
    }

    /** The view on screen with the given id (of the pager's page in view). */
    View onScreen(int id) {
        List<View> found = new ArrayList<View>();
        collect(drawn(), id, found);
        return found.get(0);
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** The one view on screen with the given text. */
    View the(String text) {
        waitForText(text);
        return shown(root(), text).get(0);
    }

    void waitForText(String text) {
        waitUntil("\"" + text + "\" shown", () -> !shown(drawn(), text).isEmpty());
    }

    /** Waits until no progress dialog ("Loading...") is up. */
    void waitForProgressToEnd() {
        waitUntil("progress ended", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }
}
