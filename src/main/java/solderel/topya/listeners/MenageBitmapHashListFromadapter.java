package solderel.topya.listeners;

import android.graphics.Bitmap;

/**
 * Shares an adapter's bitmap cache with the lists nested in its rows.
 */
public interface MenageBitmapHashListFromadapter {
    boolean ifBitmapListContains(String imageName);
    Bitmap getBitmapFromTheList(String imageName);
    void putBitmapItTheList(String imageName, Bitmap bitmap);
}
