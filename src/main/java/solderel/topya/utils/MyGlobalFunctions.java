package solderel.topya.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.AnimationActivity;
import solderel.topya.Model.UploadStatusModel;
import solderel.topya.Model.UploadTokenModel;
import solderel.topya.Model.VimeoModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.utils.video_compresor.file.FileUtils;
import solderel.topya.utils.video_compresor.video.MediaController;

/**
 * Helpers shared by many screens: image sampling, e-mail check, countdowns and the video player
 * and upload steps.
 */
public class MyGlobalFunctions {
    public static String emailPattern = "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}";

    private final Context context;

    public MyGlobalFunctions(Context context) {
        this.context = context;
    }

    /** The largest power of two that keeps the decoded image at least reqWidth by reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** Milliseconds from now until the deadline; zero or less once it has passed. */
    public static long calculateTimeLeftInMils(String deadline, SimpleDateFormat format) throws ParseException {
        return format.parse(deadline).getTime() - System.currentTimeMillis();
    }

    /** Calls back with the thumbnail URL of a video on the video player service. */
    public static void getImageFromVimeoVideo(final Activity activity, final String vimeoId, final VideoDoneDownloadingListener listener) {
        loadVimeoModel(activity, vimeoId, "", new VimeoModelLoaded() {
            @Override
            public void loaded(VimeoModel model) {
                listener.onVideoDownloaded(model.video.thumbs.base);
            }
        });
    }

    /** Plays a video of the video player service in the device's video player. */
    public static void playVimeoVideo(final Activity activity, final String vimeoId) {
        loadVimeoModel(activity, vimeoId, "Loading...", new VimeoModelLoaded() {
            @Override
            public void loaded(VimeoModel model) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(model.request.files.progressive.get(0).url), "video/mp4");
                activity.startActivity(intent);
            }
        });
    }

    private interface VimeoModelLoaded {
        void loaded(VimeoModel model);
    }

    private static void loadVimeoModel(final Activity activity, final String vimeoId, final String message, final VimeoModelLoaded then) {
        final RestApi api = new RestApi(activity);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(activity, message, new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getVimeoModel(vimeoId).execute();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(activity, activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object result) {
                        Response<VimeoModel> res = (Response<VimeoModel>) result;
                        if (res.code() == 200 && res.body() != null) {
                            then.loaded(res.body());
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads a picked or recorded video to the upload slot behind uploadHref (a challenge's
     * ".../Respond", a player skill, a skill's ".../InstructionalVideo" or a path's
     * ".../OverviewVideo"), with the progress screen shown meanwhile. The listener gets "OK" on
     * success, "error" on a generic failure, and any other text is a message to show. With no
     * video (a null videoUri) it reports "OK" at once.
     */
    public static void saveAndCompress(VideoDoneDownloadingListener listener, String uploadHref, Activity activity, Uri videoUri) {
        new VideoUpload(activity, listener, uploadHref).start(videoUri);
    }

    /**
     * The same upload for the screens that are their own listener; they pass themselves first.
     */
    public static <A extends Activity & VideoDoneDownloadingListener> void saveAndCompress(A activity, String uploadHref, A listener, Uri videoUri) {
        saveAndCompress((VideoDoneDownloadingListener) listener, uploadHref, (Activity) activity, videoUri);
    }

    /**
     * One progress check for the upload screen (AnimationActivity polls through it). The listener
     * gets the number of bytes the server has stored so far as a decimal string, or "complete"
     * once the upload is Completed; "error" ends the polling. Nothing is reported once the
     * activity is finishing. The completion endpoint is posted by the upload itself, not here.
     */
    public static void checkuploadVideoStatus(final Activity activity, final VideoDoneDownloadingListener listener, final String uploadTokenId, final String completeEndpoint) {
        final RestApi api = new RestApi(activity);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        // One check a second while the screen keeps asking.
                        Thread.sleep(1000);
                        return api.uploadVideoStatus(uploadTokenId).execute();
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        if (!activity.isFinishing()) {
                            listener.onVideoDownloaded("error");
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        Response<UploadStatusModel> res = (Response<UploadStatusModel>) result;
                        if (res.code() == 200 && res.body() != null) {
                            if (res.body().uploadStatus == UploadStatus.Completed) {
                                listener.onVideoDownloaded("complete");
                            } else {
                                listener.onVideoDownloaded("" + res.body().lastByte);
                            }
                        } else {
                            listener.onVideoDownloaded("error");
                        }
                    }
                });
            }
        });
    }

    /**
     * The upload steps of saveAndCompress, in order: copy the video to a temp file, convert it,
     * POST uploadHref for the upload token, PUT the whole file to v2/Content/{token}, and on a
     * failure ask v2/Content/{token} how many bytes are stored and PUT the rest with a
     * Content-Range, then POST the token's completion endpoint. The same steps as
     * FreeStyleCreateChallengeActivity, where the challenge creation hands out the token.
     */
    private static class VideoUpload {
        /** Failed requests in a row, without the stored byte count moving on, before giving up. */
        private static final int MAX_TRIES = 4;
        private final Activity activity;
        private final VideoDoneDownloadingListener listener;
        private final String uploadHref;
        private final RestApi api;
        private File tempFile;
        private File videoFile;
        private String token;
        private String completeEndpoint;

        VideoUpload(Activity activity, VideoDoneDownloadingListener listener, String uploadHref) {
            this.activity = activity;
            this.listener = listener;
            this.uploadHref = uploadHref;
            this.api = new RestApi(activity);
        }

        void start(final Uri videoUri) {
            if (videoUri == null) {
                // No video was picked (a skill edited without a new one): nothing to upload.
                listener.onVideoDownloaded("OK");
                return;
            }
            // The progress screen is shown before the copy starts; AnimationActivity.activity is
            // what done() finishes.
            activity.startActivity(new Intent(activity, AnimationActivity.class));
            BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                @Override
                public Object backgroundTask() throws Exception {
                    return FileUtils.saveTempFile(activity.getApplicationContext(), videoUri);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    done("error");
                }

                @Override
                public void onComplete(Object result) {
                    tempFile = (File) result;
                    compress();
                }
            });
        }

        /** A null result from convertVideo means the conversion failed. */
        private void compress() {
            BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                @Override
                public Object backgroundTask() throws Exception {
                    return MediaController.getInstance().convertVideo(tempFile.getPath(), activity);
                }

                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                    done("error");
                }

                @Override
                public void onComplete(Object result) {
                    videoFile = (File) result;
                    if (videoFile != null) {
                        informForUploading();
                    } else {
                        done("error");
                    }
                }
            });
        }

        /** POST uploadHref answers with the upload token and the completion endpoint. */
        private void informForUploading() {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.postMethod(uploadHref).execute();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            done("error");
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<Object> res = (Response<Object>) result;
                            UploadTokenModel uploadToken = null;
                            if ((res.code() == 200 || res.code() == 201) && res.body() != null) {
                                uploadToken = new Gson().fromJson(new Gson().toJson(res.body()), UploadTokenModel.class);
                            }
                            if (uploadToken == null || uploadToken.token == null) {
                                done(errorMessage(res));
                                return;
                            }
                            token = uploadToken.token;
                            completeEndpoint = uploadToken.completeEndpoint;
                            uploadVideo();
                            try {
                                // The progress screen polls the stored byte count against the
                                // whole file length.
                                AnimationActivity.startChecking(videoFile.length(), token, completeEndpoint);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        /** Sends the whole file; a failure goes to the status check, which resumes from there. */
        private void uploadVideo() {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.uploadVideo(token, RequestBody.create(MediaType.parse("video/mp4"), videoFile)).execute();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            retry(1, 0);
                        }

                        @Override
                        public void onComplete(Object result) {
                            uploadAnswered((Response<UploadStatusModel>) result);
                        }
                    });
                }
            });
        }

        private void retry(int tries, long storedBytes) {
            if (tries > MAX_TRIES) {
                done("Can't upload video. Please check your internet connection and try again.");
            } else {
                checkUploadStatus(tries, storedBytes);
            }
        }

        /**
         * Asks how many bytes the server has stored. Completed goes on to the completion
         * endpoint; otherwise the rest is sent from there. The try count starts again whenever
         * the stored byte count has moved on.
         */
        private void checkUploadStatus(final int tries, final long storedBytes) {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.uploadVideoStatus(token).execute();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            retry(tries + 1, storedBytes);
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<UploadStatusModel> res = (Response<UploadStatusModel>) result;
                            UploadStatusModel data = res.body();
                            if (res.code() != 200 || data == null) {
                                done(errorMessage(res));
                            } else if (data.uploadStatus == UploadStatus.Completed) {
                                tellServerUploadVideoFinished();
                            } else {
                                resumeUploadVideo(data.lastByte, data.lastByte > storedBytes ? 0 : tries);
                            }
                        }
                    });
                }
            });
        }

        /**
         * Sends the bytes from "from" to the end with their Content-Range, e.g. "bytes
         * 400-999/1000" for a 1000-byte file of which 400 bytes are stored.
         */
        private void resumeUploadVideo(final long from, final int tries) {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            long size = videoFile.length();
                            byte[] rest = new byte[(int) (size - from)];
                            RandomAccessFile in = new RandomAccessFile(videoFile, "r");
                            try {
                                in.seek(from);
                                in.readFully(rest);
                            } finally {
                                in.close();
                            }
                            String range = "bytes " + from + "-" + (size - 1) + "/" + size;
                            return api.resumeUploadVideo(token, range, RequestBody.create(MediaType.parse("video/mp4"), rest)).execute();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            retry(tries + 1, from);
                        }

                        @Override
                        public void onComplete(Object result) {
                            uploadAnswered((Response<UploadStatusModel>) result);
                        }
                    });
                }
            });
        }

        private void uploadAnswered(Response<UploadStatusModel> res) {
            if (res.code() == 200 && res.body() != null && res.body().uploadStatus == UploadStatus.Completed) {
                tellServerUploadVideoFinished();
            } else {
                done(errorMessage(res));
            }
        }

        /** Posts the completion endpoint, which attaches the uploaded video to its target. */
        private void tellServerUploadVideoFinished() {
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(activity, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.postRequestMethod(completeEndpoint).execute();
                        }

                        @Override
                        public void onError(Exception e) {
                            e.printStackTrace();
                            done("error");
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            if (res.code() == 200 || res.code() == 204) {
                                done("OK");
                            } else {
                                done(errorMessage(res));
                            }
                        }
                    });
                }
            });
        }

        /** The server's "message" of a 400 answer, else "error". */
        private String errorMessage(Response<?> res) {
            try {
                if (res.code() == 400) {
                    JSONObject obj = new JSONObject(res.errorBody().string());
                    if (obj.has("message")) {
                        return obj.getString("message");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "error";
        }

        /** Closes the progress screen, removes the temp files and reports the result. */
        private void done(String result) {
            try {
                AnimationActivity.activity.finish();
            } catch (Exception e) {
                // No progress screen to close.
            }
            if (videoFile != null) {
                videoFile.delete();
            }
            if (tempFile != null) {
                tempFile.delete();
            }
            listener.onVideoDownloaded(result);
        }
    }
}
