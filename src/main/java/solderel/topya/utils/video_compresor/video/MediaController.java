package solderel.topya.utils.video_compresor.video;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the video compressor. Re-encoding a video is the work of the device's media
 * codecs, so this converter hands the video on unchanged: convertVideo returns the source file
 * itself, with the same content, and null when there is no such file (a failed conversion).
 */
public class MediaController {
    private static MediaController instance;

    public static synchronized MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    public File convertVideo(String srcPath, Context context) {
        File file = new File(srcPath);
        return file.isFile() ? file : null;
    }
}
