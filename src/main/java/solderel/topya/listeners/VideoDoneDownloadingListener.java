package solderel.topya.listeners;

/**
 * Callback receiving the local file path of a video once its download finishes.
 */
public interface VideoDoneDownloadingListener {
    void onVideoDownloaded(String localPath);
}
