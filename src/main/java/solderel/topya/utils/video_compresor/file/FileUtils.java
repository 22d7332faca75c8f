package solderel.topya.utils.video_compresor.file;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the app: its folder for videos being prepared for upload.
 */
public class FileUtils {

    /** The folder that videos are copied and compressed into before an upload. */
    public static File applicationFolder(Context context) {
        return new File(context.getFilesDir(), "videos");
    }

    public static void createApplicationFolder(Context context) {
        applicationFolder(context).mkdirs();
    }

    /**
     * Copies the content behind uri (a picked or recorded video) into a new temp file in the
     * application folder and returns that file.
     */
    public static File saveTempFile(Context context, Uri uri) throws IOException {
        File folder = applicationFolder(context);
        folder.mkdirs();
        File file = File.createTempFile("video", ".mp4", folder);
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            file.delete();
            throw new IOException("Can't read " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
