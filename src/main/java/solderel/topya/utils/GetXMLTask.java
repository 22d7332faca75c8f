package solderel.topya.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import solderel.topya.listeners.ImageDoneDownloadingListener;

/**
 * Downloads the image at the URL given to execute() into the app's files, under the URL's last
 * path segment (where the adapters read it back), and hands the decoded bitmap to the listener on
 * the UI thread. A file already there is not downloaded again.
 */
public class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
    private final int position;
    private final Context context;
    private final ImageDoneDownloadingListener listener;
    private String imageName;
    private final int maxHeight;

    public GetXMLTask(Context context, ImageDoneDownloadingListener listener, String imageName) {
        this(-1, context, listener, imageName, 0);
    }

    public GetXMLTask(Context context, ImageDoneDownloadingListener listener, String imageName, int maxHeight, boolean scaled) {
        this(-1, context, listener, imageName, scaled ? maxHeight : 0);
    }

    public GetXMLTask(int position, Context context, ImageDoneDownloadingListener listener, String imageName) {
        this(position, context, listener, imageName, 0);
    }

    private GetXMLTask(int position, Context context, ImageDoneDownloadingListener listener, String imageName, int maxHeight) {
        this.position = position;
        this.context = context;
        this.listener = listener;
        this.imageName = imageName;
        this.maxHeight = maxHeight;
    }

    /** The file the image named imageName is cached in, the same place the adapters look. */
    public static File cacheFile(Context context, String imageName) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        return new File(dir != null ? dir : context.getFilesDir(), imageName);
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            String[] parts = urls[0].split("/");
            imageName = parts[parts.length - 1];
            File file = cacheFile(context, imageName);
            if (!file.exists()) {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(urls[0]).build()).execute();
                if (!response.isSuccessful()) {
                    response.body().close();
                    return null;
                }
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    // A part-written file would be taken as cached and never fetched again.
                    file.delete();
                    throw e;
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (maxHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                options.inSampleSize = MyGlobalFunctions.calculateInSampleSize(options, maxHeight, maxHeight);
                options.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onImageDownloaded(position, bitmap != null, bitmap, imageName);
        }
    }

    /** Turns a photo upright as its EXIF orientation says; the bitmap itself when there is none. */
    public static Bitmap rotateImageIfRequired(Bitmap img, String filePath) {
        int degrees = 0;
        try {
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return img;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /** The file path behind a gallery content Uri; the Uri's own path when the gallery has none. */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : contentUri.getPath();
        } finally {
            cursor.close();
        }
    }
}
