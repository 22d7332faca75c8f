// Stand-in for the device: runs the app's screens under Robolectric against the backend stand-in.
package stand_in;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the device's part for one app run: starts the backend stand-in on 127.0.0.1 and points
 * the app at it, launches screens, runs the UI loop and the background work, and follows every
 * activity the app starts, as Android would (the one before is paused, and destroyed once it
 * finishes, its result handed to the one that started it for one), and stands in for Google
 * Play's billing service (BillingService).
 */
public class AppHost {
    private static final long STEP = 20;
    public final Backend backend;
    /** The simple names of the activities shown, in order. */
    public final List<String> route = new ArrayList<String>();
    /** The intents the app handed to other apps (a browser, a video player), in order. */
    public final List<Intent> external = new ArrayList<Intent>();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ShadowActivity.IntentSenderRequest> answered = new ArrayList<ShadowActivity.IntentSenderRequest>();
    /** The activities started for a result: the one that started each, and the request code it gave. */
    private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
    private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

    public AppHost() throws IOException {
        backend = Backend.start(0);
        System.setProperty("topya.server", backend.baseUrl());
        // The phone's contacts.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        useBilling(new BillingService(RuntimeEnvironment.getApplication()));
    }

    /** Makes the given billing service the one that binding to Google Play's billing reaches. */
    public void useBilling(BillingService billing) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    public void stop() {
        try {
            // The app closes: its screens go away, front first (the others are stopped already),
            // so libraries that count the started screens see it end before the next run.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = controllers.get(i);
                if (c.get().isDestroyed()) continue;
                if (i == controllers.size() - 1) c.pause().stop();
                c.destroy();
            }
            controllers.clear();
        } finally {
            backend.stop();
            System.clearProperty("topya.server");
        }
    }

    /** Starts the given screen as its launcher would, then lets the app run for up to a second. */
    public <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        show(controller);
        waitUntil(() -> false, 1000);
        return controller.get();
    }

    /** The activity in front. */
    public Activity current() {
        return controllers.get(controllers.size() - 1).get();
    }

    /**
     * Runs the UI loop and follows started activities until the condition holds; false when
     * it still doesn't after the given milliseconds.
     */
    public boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // The UI clock moves on with the real one, so delayed work (timeouts, Toasts) runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The same start in the queue that keeps request codes (every start goes in both).
                ShadowActivity.IntentForResult start = controllers.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
                if (next.getComponent() == null) external.add(next);
                else follow(next, start != null && start.intent == next ? start.requestCode : -1);
                continue;
            }
            closeFinished();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(STEP);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void follow(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> previous = controllers.isEmpty() ? null : controllers.get(controllers.size() - 1);
            if (previous != null) previous.pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, intent);
            if (previous != null && requestCode >= 0) {
                callers.put(next.get(), previous.get());
                requestCodes.put(next.get(), requestCode);
            }
            show(next);
            if (previous != null && !previous.get().isFinishing()) previous.stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(ActivityController<? extends Activity> controller) {
        controllers.add(controller);
        route.add(controller.get().getClass().getSimpleName());
        controller.setup();
    }

    /** Destroys finished activities; the one below a finished front activity comes back. */
    private void closeFinished() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = controllers.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                boolean front = i == controllers.size() - 1;
                if (front) c.pause();
                controllers.remove(i);
                // As on a device, the one below comes back before the finished one stops.
                if (front && !controllers.isEmpty()) {
                    ActivityController<? extends Activity> below = controllers.get(controllers.size() - 1);
                    below.restart();
                    answer(below.get(), c.get());
                    answerSender(below.get(), c.get());
                    below.resume();
                }
                c.stop().destroy();
            }
        }
    }

    /**
     * Hands a finished screen's result to the one below when that one started it for a result,
     * with the request code it gave, as Android does.
     */
    private void answer(Activity below, Activity finished) {
        Integer requestCode = requestCodes.remove(finished);
        if (requestCode != null && callers.remove(finished) == below)
            shadowOf(below).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Hands a finished screen's result to the one below when that one opened it through an
     * IntentSender for a result (Google Play's checkout), as Android does.
     */
    private void answerSender(Activity below, Activity finished) {
        ShadowActivity.IntentSenderRequest request = shadowOf(below).getLastIntentSenderRequest();
        if (request == null || answered.contains(request) || !(request.intentSender instanceof RoboIntentSender)) return;
        Intent sent = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        if (!sent.filterEquals(finished.getIntent())) return;
        answered.add(request);
        shadowOf(below).callOnActivityResult(request.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The texts a person sees on the screen in front. */
    public List<String> visibleTexts() {
        List<String> texts = new ArrayList<String>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Saves a PNG of the screen in front. */
    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
