package solderel.topya.utils;

/**
 * State of a video upload on the server.
 */
public enum UploadStatus {
    Pending, InProgress, Completed
}
