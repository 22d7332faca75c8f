/*
 * Runs once each time the app process starts, before any activity. It creates the application
 * folder, saves the system locale in preferences, and sets up a global analytics client that
 * records a launch event.
 */
package solderel.topya;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.segment.analytics.Analytics;

import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.video_compresor.file.FileUtils;

public class TopYaApplication extends Application {

    /** Analitic constants */
    public static String ANALITICS_Write_Key = "YOUR_SEGMENT_WRITE_KEY";
    public static String ANALITICS_SOURCE_ID = "YOUR_SEGMENT_SOURCE_ID";


    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * For application folder
         */
        FileUtils.createApplicationFolder(this);

        /** Getting the Locale Key */
        try {
            // Saves the device locale as a string such as en_US, falling back to en_US if reading
            // it throws.
            PreferencesManager.getInstance(this).setLocale(Resources.getSystem().getConfiguration().locale.toString());
        }
        catch (Exception e){

            PreferencesManager.getInstance(this).setLocale("en_US");
        }

        /** For analitics */
        Analytics.Builder builder = new Analytics.Builder(this, ANALITICS_Write_Key);
        // The singleton is set before any Analytics.with call, so those calls get this configured
        // instance.
        Analytics.setSingletonInstance(builder.build());

        Analytics.with(this).track("App Launched");

        Analytics.with(this).onIntegrationReady("Segment.io", new Analytics.Callback() {
            @Override public void onReady(Object instance) {
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


}
