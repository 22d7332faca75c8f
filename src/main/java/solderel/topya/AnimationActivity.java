/*
 * Shows a video upload progress screen and keeps polling the upload status until the server
 * reports completion. onCreate stores the activity, its status TextView and a RestApi in static
 * fields, and startChecking reads them, so the activity must be created before startChecking runs.
 * startChecking records the file size, token and endpoint, then asks
 * MyGlobalFunctions.checkuploadVideoStatus to report back to this activity. Each onVideoDownloaded
 * turns the reported byte count into a percentage, updates the label and polls again. Polling
 * stops once the reply contains "complete" or is not a number.
 */
package solderel.topya;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import solderel.topya.api.RestApi;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.utils.MyGlobalFunctions;

public class AnimationActivity extends AppCompatActivity implements VideoDoneDownloadingListener {

    /**
     * Set true when checking starts and false on finish or on a confirmed back press; it is static
     * so other code can query it without an instance.
     */
    public static boolean isRunning = false;
    public static Activity activity;
    static long filesize;
    private static VideoDoneDownloadingListener listener;
    private static RestApi api;
    private static String tockeId;
    private static String completeEndpoint;
    private static TextView uploadStatus;
    ProgressBar progressBar;
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Must be called after onCreate, because it reads the static activity and casts it to
     * AnimationActivity for the first poll; the anonymous listener built here repeats the same
     * percentage logic as onVideoDownloaded.
     */
    public static void startChecking(long _filesize, String _tockeId, String _completeEndpoint) {
        AnimationActivity.setIsRunning(true);
        filesize = _filesize;
        tockeId = _tockeId;
        completeEndpoint = _completeEndpoint;
        listener = new VideoDoneDownloadingListener() {

            @Override
            public void onVideoDownloaded(String VideoName) {
                long status = -1;
                try {
                    status = (Long.parseLong(VideoName)) / (filesize / 100);
                } catch (Exception ex) {

                }
                Log.d("progress", "-> " + filesize + "--->" + VideoName + " status ->" + status);
                if (VideoName.contains("complete")) {
                    uploadStatus.setText(activity.getString(R.string.lbl_uploading_video_progress) + 100 + "%");
                } else {
                    if (status != -1) {
                        uploadStatus.setText(activity.getString(R.string.lbl_uploading_video_progress) + status + "%");
                        MyGlobalFunctions.checkuploadVideoStatus(activity, listener, tockeId, completeEndpoint);
                    }
                }
            }
        };
        MyGlobalFunctions.checkuploadVideoStatus(activity, (AnimationActivity) activity, tockeId, completeEndpoint);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void setIsRunning(boolean isRunning) {
        AnimationActivity.isRunning = isRunning;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.animated_view);
        uploadStatus = (TextView)findViewById(R.id.uploadStatus);
        this.api = new RestApi(AnimationActivity.this);
    }


    @Override
    public void finish() {
        // Clears the running flag on every finish path, including ones not caused by BACK.
        super.finish();
        setIsRunning(false);
    }

    @Override
    public void onBackPressed() {
        // A second BACK within two seconds of the first clears the running flag and leaves; the
        // first press only arms the flag and shows a hint.
        if (doubleBackToExitPressedOnce) {
            setIsRunning(false);
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit uploading", Toast.LENGTH_SHORT).show();

            // Disarms the flag after 2000 ms, so a later single press asks again.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onVideoDownloaded(String VideoName) {
        // Stays -1 when the reply is not a number or filesize is under 100, because then filesize
        // / 100 is zero and the division throws; in either case the catch leaves -1.
        long status = -1;
        try {
            // The percentage is bytes sent divided by one hundredth of the total: with filesize
            // 5000000 and a reply of 2500000, the divisor is 50000 and status is 50.
            status = (Long.parseLong(VideoName)) / (filesize / 100);
        } catch (Exception ex) {

        }
        Log.d("progress", "-> " + filesize + "--->" + VideoName + " status ->" + status);
        // A reply containing "complete" shows 100% and does not poll again, which ends the loop.
        if (VideoName.contains("complete")) {
            uploadStatus.setText(activity.getString(R.string.lbl_uploading_video_progress) + 100 + "%");
        } else {
            if (status != -1) {
                uploadStatus.setText(activity.getString(R.string.lbl_uploading_video_progress) + status + "%");
                // Each numeric reply triggers the next status request with this activity as the
                // listener, so polling runs one request at a time until a non-numeric reply
                // arrives.
                MyGlobalFunctions.checkuploadVideoStatus(this, (VideoDoneDownloadingListener) this, tockeId, completeEndpoint);
            }
        }
    }
}
