package solderel.topya.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs a task off the UI thread and hands its result, or the exception it threw, back on the UI
 * thread. A non-empty message shows a progress dialog while the task runs; an empty one runs it
 * silently (swipe and resume reloads).
 */
public class BackgroundWorker {

    public interface TaskHandler {
        Object backgroundTask() throws Exception;

        void onError(Exception e);

        void onComplete(Object result);
    }

    public static void run(final Context context, final String message, final TaskHandler handler) {
        new AsyncTask<Void, Void, Object>() {
            private ProgressDialog dialog;
            private Exception error;

            @Override
            protected void onPreExecute() {
                if (message != null && !message.isEmpty() && context instanceof Activity
                        && !((Activity) context).isFinishing()) {
                    dialog = ProgressDialog.show(context, null, message, true, false);
                }
            }

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return handler.backgroundTask();
                } catch (Exception e) {
                    error = e;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (error != null) {
                    handler.onError(error);
                } else {
                    handler.onComplete(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
