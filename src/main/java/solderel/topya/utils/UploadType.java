package solderel.topya.utils;

/**
 * What an upload token is for.
 */
public enum UploadType {
    Video, Image
}
