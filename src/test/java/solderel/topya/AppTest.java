package solderel.topya;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import solderel.topya.managers.PreferencesManager;
import solderel.topya.signin.SplashScreen;
import stand_in.AppHost;
import stand_in.Data;

import static org.junit.Assert.assertTrue;

/**
 * Runs each test on a fresh device and backend stand-in; the app starts from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected AppHost host;

    @Before
    public void startHost() throws Exception {
        host = new AppHost();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    protected PreferencesManager prefs() {
        return PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the app as the user who signed in before and waits for the given screen. */
    protected <T extends Activity> T startAs(String username, String password, Class<T> home) {
        prefs().setUsername(username);
        prefs().setUserPassword(password);
        host.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
        return waitFor(home);
    }

    /** Puts a fan of the player, whose follow is accepted, into the backend stand-in. */
    protected void activeFan(int fan, int player, String date) {
        synchronized (host.backend.store()) {
            Data.Fan follow = new Data.Fan();
            follow.fan = fan;
            follow.player = player;
            follow.status = "Active";
            follow.date = date;
            host.backend.store().fans.add(follow);
        }
    }

    /** Waits until the given screen is in front. */
    protected <T extends Activity> T waitFor(Class<T> screen) {
        assertTrue(screen.getSimpleName() + " not reached: " + host.route, host.waitUntil(() -> screen.isInstance(host.current()), 15000));
        return screen.cast(host.current());
    }

    protected void waitUntil(String what, java.util.function.BooleanSupplier condition) {
        assertTrue(what + " (" + host.route + ")", host.waitUntil(condition, 10000));
    }

    /** The swipe-down gesture of a SwipeRefreshLayout: it hands over to the layout's refresh listener. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The list row (the child of a RecyclerView) that holds the view. */
    protected static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** Taps the view, which a person can do only while it is shown. */
    protected void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        assertTrue(view.performClick());
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
