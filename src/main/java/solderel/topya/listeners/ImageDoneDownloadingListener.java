package solderel.topya.listeners;

import android.graphics.Bitmap;

/**
 * Called on the UI thread when an image download ends; the bitmap is null when it failed.
 */
public interface ImageDoneDownloadingListener {
    void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imageName);
}
