// The README's start command: runs the app from its launcher on the device stand-in.
package stand_in;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import solderel.topya.managers.PreferencesManager;
import solderel.topya.signin.SplashScreen;

/**
 * Starts the backend stand-in, launches signin.SplashScreen and lets the app's own routing run;
 * prints each activity it goes to and the texts of the screen it rests on, and saves a PNG of that
 * screen as target/start.png. With -Dstart.user and -Dstart.password the app starts as one
 * signed in before, with those credentials stored.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        try {
            String user = System.getProperty("start.user");
            if (user != null) {
                PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUsername(user);
                PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setUserPassword(System.getProperty("start.password", ""));
            }
            host.launch(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
            host.waitUntil(() -> false, 8000);
            System.out.println("Activities: " + String.join(" -> ", host.route));
            System.out.println("Screen texts: " + host.visibleTexts());
            File png = new File("target/start.png");
            host.screenshot(png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            host.stop();
        }
    }
}
