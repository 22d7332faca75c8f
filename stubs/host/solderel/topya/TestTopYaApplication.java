package solderel.topya;

import android.Manifest;

import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Shadows;

import solderel.topya.managers.PreferencesManager;

/**
 * The host's part of the app's start under Robolectric, which uses this class in place of
 * TopYaApplication: like a device at install time it grants the normal permissions the manifest
 * asks for, and it forgets the singletons a previous app start in the same process left behind.
 */
public class TestTopYaApplication extends TopYaApplication {

    @Override
    public void onCreate() {
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        clearStatic(Analytics.class, "singleton");
        ((List<?>) readStatic(Analytics.class, "INSTANCES")).clear();
        clearStatic(PreferencesManager.class, "instance");
        super.onCreate();
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            field(owner, name).set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object readStatic(Class<?> owner, String name) {
        try {
            return field(owner, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
