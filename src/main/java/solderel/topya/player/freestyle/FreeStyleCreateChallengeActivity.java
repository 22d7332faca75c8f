/*
 * Collects a challenge name and description, makes sure a team is chosen, then lets the player
 * pick or record a video and runs it through a chain of background steps. The chain copies the
 * video to a temporary file, compresses it, creates the freestyle challenge on the server, uploads
 * the video with the returned token, tells the server the upload is complete, and finally opens
 * the created challenge. Each network step goes through api.checkInternet and
 * BackgroundWorker.run: backgroundTask makes the blocking call, and onComplete or onError decides
 * which step comes next. When an upload fails, a status check either finishes the upload or
 * resends the bytes after the server's last received byte, and retry counters bound these loops.
 * AnimationActivity is started while the upload runs and is finished through its static activity
 * reference on terminal outcomes. The static fields selectedTeam, txtchallengeName, rangeTemp and
 * rangeCount are shared by every instance of the activity.
 */
package solderel.topya.player.freestyle;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.AnimationActivity;
import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeCreateModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.UploadStatusModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.UploadStatus;
import solderel.topya.utils.video_compresor.file.FileUtils;
import solderel.topya.utils.video_compresor.video.MediaController;

public class FreeStyleCreateChallengeActivity extends FragmentActivity implements Runnable {
    /**
     * Compressed video produced by compress. Its length and bytes are read again to build resume
     * bodies, and deleteTempFile removes it once an upload response arrives.
     */
    private File cacheFile;
    /**
     * Toolbar badge with the unread notification count. It is filled in onCreate and again in each
     * onResume.
     */
    private TextView numberOfNotifications;
    /**
     * Static field holding the name input of the most recently created instance.
     * informForUploading reads it when it sends the create request.
     */
    public static EditText txtchallengeName;
    /**
     * Description input, sent together with the name in the create request.
     */
    EditText txtchallengeDescription;
    /**
     * User read from PreferencesManager. Its playerDetail.canPostVideos decides whether the video
     * chooser opens, and its unreadNotifications feeds the badge.
     */
    private User userMain;
    private RestApi api;
    /**
     * Static Content-Range string of the last resume attempt that failed. It is compared with the
     * next failing range to count consecutive failures, and it is reset to an empty string when
     * the limit is reached.
     */
    private static String rangeTemp="";
    /**
     * Static count of repeated failures for rangeTemp. The first failure on a new range sets it to
     * 0, so five failures in a row on one range bring it to 4 and stop the retries.
     */
    private static int rangeCount=0;
    /**
     * One dialog, created in onCreate and reused for the upload permission error.
     */
    private AlertDialog alertDialog;
    /**
     * Static team that the challenge is created for. It comes from the SELECTED_TEAM extra or from
     * getMyTeam through setChallengeName. Its href is sent in the create request, and
     * onActivityResult continues only when both the team and its href are non-null.
     */
    public static FreeStyleMyTeamItems selectedTeam=null;
    public static String nameOfTeam="";
    /**
     * WHERE_FROM extra. The value "createTeamChallenge" switches the title label to the team
     * challenge text.
     */
    public String fromWhere=null;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user on every resume, so the badge shows whatever count is stored in
        // preferences at that moment.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
                // If the user or its unreadNotifications is null, the NullPointerException is
                // caught and the badge shows 0.
                numberOfNotifications.setText("" + userMain.unreadNotifications.count);

        } catch (NullPointerException e) {
                numberOfNotifications.setText("0");
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freestyle_create_challenge);

        Intent i=getIntent();
        // The extra may be absent, which leaves selectedTeam null. The check further down then
        // fetches a team.
        selectedTeam=(FreeStyleMyTeamItems)i.getSerializableExtra("SELECTED_TEAM");
        fromWhere=i.getStringExtra("WHERE_FROM");

        txtchallengeName=(EditText)findViewById(R.id.challengeName);
        txtchallengeDescription=(EditText)findViewById(R.id.challengeDescription);


        RelativeLayout container=(RelativeLayout)findViewById(R.id.container);

        // Touching the background layout hides the keyboard. Returning false leaves the touch
        // unconsumed, so it still reaches other handlers.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Hideing keybored when user touch layout
                try {
                    // getCurrentFocus can return null when no view has focus, which makes
                    // hideSoftKeyboard throw. The empty catch absorbs that.
                    hideSoftKeyboard(FreeStyleCreateChallengeActivity.this);
                }
                catch (Exception e){

                }
                return false;
            }
        });

        // Pressing Enter in the description closes the keyboard. Returning true consumes that
        // key-down event, so the field does not handle it; all other keys and the key-up return
        // false.
        txtchallengeDescription.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                boolean handled = false;

                //Hideing keybored when user press enter
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                    try{
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtchallengeDescription.getWindowToken(), 0);
                    }
                    catch (Exception e){

                    }
                    handled = true;
                }
                return handled;
            }
        });

        // RestApi must exist before getMyTeam runs a few lines below, because that method calls
        // api.checkInternet at once.
        api = new RestApi(this);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_create_new_challenge).toUpperCase());

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // The team is fetched only when the intent gave none. The request is asynchronous, so
        // selectedTeam stays null until its response arrives.
        if(selectedTeam==null){
            getMyTeam();
        }
        userMain = PreferencesManager.getInstance(this).getUser();
        // Created once here and filled with title, message and button only when the permission
        // check fails.
        alertDialog = new AlertDialog.Builder(this).create();

        try {

            // Same fallback as onResume: a missing user or notification block shows 0.
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);

        } catch (NullPointerException e) {

            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FreeStyleCreateChallengeActivity.this, NotificationsActivity.class));
            }
        });


        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The null check comes first, so equals is never called on a null fromWhere.
        if(fromWhere!=null&&fromWhere.equals("createTeamChallenge")){
            TextView titleLbl=(TextView)findViewById(R.id.type_of_challenge_title);
            titleLbl.setText(R.string.lbl_create_a_team_chlng);
        }

        Button cancelBtn=(Button)findViewById(R.id.cancel_btn);
        final TextView btnCreate=(TextView)findViewById(R.id.upload_video_button);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields need at least 3 characters once converted to strings. "ab" (length
                // 2) shows the toast and "abc" (length 3) passes; surrounding spaces are counted.
                if(txtchallengeName.getText().toString().isEmpty()||txtchallengeName.getText().toString().length()<=2||txtchallengeDescription.getText().toString().isEmpty()||txtchallengeDescription.getText().toString().length()<=2){
                    Toast.makeText(FreeStyleCreateChallengeActivity.this,"Challenge name and Description mast have more than 2 letters", Toast.LENGTH_SHORT).show();
                }
                else {
                    // With no team yet, because the intent had none and getMyTeam has not filled
                    // it, the user is sent to the join challenge screen with WHERE_FROM
                    // "createChallenge" and size 1 instead of picking a video.
                    if(selectedTeam==null){
                        Intent i=new Intent(FreeStyleCreateChallengeActivity.this,FreeStyleJoinChallengeActivity.class);
                        i.putExtra("WHERE_FROM","createChallenge");
                        i.putExtra("size",1);
                        startActivity(i);
                    }
                    else {
                        // The chooser opens only when playerDetail exists and allows posting
                        // videos; otherwise the reusable dialog shows the permission error.
                        if (userMain.playerDetail!=null&&userMain.playerDetail.canPostVideos) {
                            Intent pickIntent = new Intent();
                            pickIntent.setType("video/*");
                            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            String pickTitle = "Select / Take a video"; // or get from strings.xml
                            // The chooser offers existing videos through ACTION_GET_CONTENT and
                            // adds camera capture as an extra initial choice. Request code 1 is
                            // the value onActivityResult checks.
                            Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeVideoIntent});
                            FreeStyleCreateChallengeActivity.this.startActivityForResult(chooserIntent, 1);
                        } else {
                            alertDialog.setTitle("Error");
                            alertDialog.setMessage("Your parent has turned off permission for you to upload videos");
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }

            }
        });
    }

    /**
     * Hides the keyboard using the window token of the activity's currently focused view. It
     * throws if no view has focus, so the caller wraps it in a try.
     */
    public static void hideSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                context.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Runnable implementation with an empty body; calling it does nothing.
     */
    @Override
    public void run() {

    }

    /**
     * Requests the user's teams with argument 1 and keeps the first item as selectedTeam. On 400
     * it toasts the server message or a generic error, and other status codes change nothing. An
     * empty items list throws inside the try, leaving selectedTeam null.
     */
    public void getMyTeam() {

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }
                        catch (Exception a){

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // Unchecked cast: result is whatever backgroundTask returned, here the
                            // Retrofit response from execute().
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;

                            if (res.code() == 400) {
                                // A 400 error body is parsed as JSON. Its optional "message" field
                                // is shown directly, and without it the generic error string is
                                // used.
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message"))
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            } else if (res.code() == 200) {
                                setChallengeName(res.body().items.get(0));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFreeStyleMyTeamObject(1).execute();
                    }
                });
            }
        });

    }

    /**
     * Static, so it writes the shared selectedTeam that all instances read. A null team throws at
     * the log line; getMyTeam catches that inside its try.
     */
    public static void setChallengeName(FreeStyleMyTeamItems team){
        selectedTeam = team;
        Log.d("MYTEAM",selectedTeam.href+"..");

    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {

        // Continues only for the chooser's request code 1, a RESULT_OK result, and a team with an
        // href. In any other case the picked video is dropped.
        if (requestCode == 1)
            if (resultCode == RESULT_OK)
                if(selectedTeam!=null&&selectedTeam.href!=null) {
                    // Content URI of the picked or recorded video, passed on to be copied into a
                    // local file.
                    Uri uri = data.getData();
                    saveAndCompress(uri);

                }
    }

    /**
     * First step of the upload chain. Inside the worker it starts the progress screen and copies
     * the URI into a temp file through FileUtils.saveTempFile. The returned File goes to compress,
     * and a failure only closes the progress screen.
     */
    private void saveAndCompress(final Uri uri) {
        BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception e) {
                try {
                    e.printStackTrace();
                    // AnimationActivity.activity is a static reference that may be null. The
                    // surrounding catch absorbs that case.
                    AnimationActivity.activity.finish();
                    Log.d("comp","err");
                }
                catch (Exception a){

                }
            }

            @Override
            public void onComplete(Object result) {
                File file = (File) result;
                compress(file);
            }

            @Override
            public Object backgroundTask() throws Exception {
                startActivity(new Intent(FreeStyleCreateChallengeActivity.this,AnimationActivity.class));
                return FileUtils.saveTempFile(getApplicationContext(), uri);
            }
        });
    }

    /**
     * Second step. convertVideo turns the temp file into a compressed file, which is stored in
     * cacheFile. A null result closes the progress screen and shows the error toast; otherwise the
     * file is wrapped as a video/mp4 body and passed to informForUploading.
     */
    private void compress(final File file) {
        BackgroundWorker.run(this, "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception e) {
                try {
                    e.printStackTrace();
                    AnimationActivity.activity.finish();
                    Log.d("comp", "err");
                }
                catch (Exception a){

                }
            }

            @Override
            public void onComplete(Object result) {
                cacheFile = (File) result;
                if (cacheFile != null) {
                    // OkHttp reads the file contents when the body is written, so cacheFile must
                    // still exist when the upload request runs.
                    RequestBody requestBody = RequestBody.create(MediaType.parse("video/mp4"), cacheFile);
                    informForUploading(requestBody);
                } else {
                    AnimationActivity.activity.finish();
                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public Object backgroundTask() throws Exception {
                return MediaController.getInstance().convertVideo(file.getPath(), FreeStyleCreateChallengeActivity.this);
            }
        });
    }

    /**
     * Third step. It creates the challenge from the name, description and selectedTeam.href. A 200
     * response carries homeTeamUploadToken, which holds the token and completeEndpoint, and the
     * challenge whose href id is used at the end. The upload then starts and the progress screen
     * is told the total size.
     */
    public void informForUploading(final RequestBody file) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            AnimationActivity.activity.finish();
                            Log.d("comp", "err");
                        }
                        catch (Exception a){

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ChallengeCreateModel> res = (Response<ChallengeCreateModel>) result;
                            if (res.code() == 200) {
                                final ChallengeCreateModel data = res.body();

                                    uploadVideo(data.homeTeamUploadToken.token, data.homeTeamUploadToken.completeEndpoint, file, data.challenge.getHrefId());
                                    try {
                                        // contentLength of the file body equals the compressed
                                        // file size. startChecking receives it with the token and
                                        // endpoint, and any failure there is ignored so the upload
                                        // already started keeps going.
                                        AnimationActivity.startChecking(file.contentLength(), data.homeTeamUploadToken.token, data.homeTeamUploadToken.completeEndpoint);
                                    }
                                    catch(Exception e){

                                    }


                            }
                            else if (res.code() == 400) {
                                try {
                                    AnimationActivity.activity.finish();
                                }
                                catch (Exception e){
                                }
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message")){
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(FreeStyleCreateChallengeActivity.this);
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK",null);
                                       builder1.show();
                                }
                                else {
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){
                            }
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The text fields are read when the background task runs, so edits made
                        // after tapping the button are still included.
                        return api.playerFreestyleCreate(txtchallengeName.getText().toString(),txtchallengeDescription.getText().toString(),selectedTeam.href).execute();
                    }
                });
            }
        });
    }

    /**
     * Fourth step. It sends the whole body with the upload token. A 200 response with status
     * Completed moves on to tellServerUploadVideoFinished, while any other status only toasts. A
     * thrown error starts the status check at try 0.
     */
    public void uploadVideo(final String tockeId, final String completeEndpoint, final RequestBody file, final String hrefId) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            // A null message throws here and is caught, so the progress screen is
                            // closed only when the message contains "timed".
                            if(e.getMessage().contains("timed")){
                                AnimationActivity.activity.finish();
                            }
                        }
                        catch (Exception a){

                        }

                        // showAnimation is false only for messages containing "timed", whose
                        // screen was just closed. A null or other message reopens the progress
                        // screen.
                        checkuploadVideoStatus(tockeId, completeEndpoint, file, hrefId,0,!(e.getMessage()!=null&&e.getMessage().contains("timed")));
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<UploadStatusModel> res = (Response<UploadStatusModel>) result;
                            if (res.code() == 200) {
                                UploadStatusModel data = res.body();
                                if (data.uploadStatus == UploadStatus.Completed) {
                                    tellServerUploadVideoFinished(tockeId, completeEndpoint,hrefId);
                                } else {
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (res.code() == 400) {
                                try {
                                    AnimationActivity.activity.finish();
                                }
                                catch (Exception e){
                                }
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message")){
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(FreeStyleCreateChallengeActivity.this);
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK",null);
                                    builder1.show();
                                }
                                else{
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }

                            }
                            // Runs after any response that did not throw, including 400, so the
                            // compressed file is removed whether or not the upload succeeded.
                            deleteTempFile();
                        } catch (Exception e) {
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, "Can't Upload Video!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.uploadVideo(tockeId,file).execute();
                    }
                });
            }
        });
    }

    /**
     * Sends the remaining part of the file with a range string built by checkuploadVideoStatus.
     * Results are handled like uploadVideo. Errors on the same range are counted in the static
     * rangeTemp and rangeCount, and below the limit they go back to a status check.
     */
    public void resumeUploadVideo(final String tockeId, final String completeEndpoint, final String range, final RequestBody file, final String hrefId) {

        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                try {
                    startActivity(new Intent(FreeStyleCreateChallengeActivity.this,AnimationActivity.class));
                    // startChecking is called only if the progress screen is not already tracking
                    // an upload. It uses the full cacheFile length as the total, not the size of
                    // the remaining part.
                    if(!AnimationActivity.isRunning()) {
                        AnimationActivity.startChecking(cacheFile.length(),tockeId,completeEndpoint);
                    }

                }
                catch (Exception e){

                }
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        if(e.getMessage()!=null&&e.getMessage().contains("timed")){
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                        }
                        // Count consecutive failures for the same byte range
                        if(!rangeTemp.equalsIgnoreCase(range)){
                            rangeTemp=range;
                            rangeCount=0;
                        }
                        else {
                            rangeCount++;
                        }
                        // Trace for range "bytes 400-999/1000": failures one to four give counts
                        // 0, 1, 2 and 3 and each retries; the fifth gives 4, which shows the
                        // dialog and clears both statics.
                        if(rangeCount<4) {
                            // Passes 0 tries, so every resume failure below the limit restarts the
                            // status check's own retry count.
                            checkuploadVideoStatus(tockeId, completeEndpoint, file, hrefId,0,!(e.getMessage()!=null&&e.getMessage().contains("timed")));
                        }
                        else {
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                            rangeCount=0;
                            rangeTemp="";
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(FreeStyleCreateChallengeActivity.this);
                            builder1.setTitle("Can't upload video");
                            builder1.setMessage("Please check your internet connection and try again.");
                            builder1.setNeutralButton("OK",null);
                            builder1.show();
                        }

                        Log.d("RANGE","-> "+range+"  "+rangeCount);
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<UploadStatusModel> res = (Response<UploadStatusModel>) result;
                            if (res.code() == 200) {
                                UploadStatusModel data = res.body();
                                if (data.uploadStatus == UploadStatus.Completed) {
                                    tellServerUploadVideoFinished(tockeId, completeEndpoint,hrefId);
                                } else {
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (res.code() == 400) {
                                try {
                                    AnimationActivity.activity.finish();
                                }
                                catch (Exception e){
                                }
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message")){
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(FreeStyleCreateChallengeActivity.this);
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK",null);
                                    builder1.show();
                                }
                                else{
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Same as in uploadVideo: the compressed file is deleted after any
                            // non-throwing response.
                            deleteTempFile();
                        } catch (Exception e) {
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, "Can't Upload Video!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.resumeUploadVideo(tockeId,range,file).execute();
                    }
                });
            }
        });
    }

    /**
     * Removes the compressed file if it is still there. The boolean returned by delete is not
     * checked.
     */
    private void deleteTempFile() {
        if (cacheFile != null && cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    /**
     * Asks the server how much of the upload has arrived. Completed moves on to the finish step;
     * any other status resends the bytes from lastByte onward through resumeUploadVideo. When the
     * request itself fails, the method calls itself again with numberOfTries + 1.
     */
    public void checkuploadVideoStatus(final String tockeId, final String completeEndpoint, final RequestBody file, final String hrefId,final int numberOfTries,final boolean showAnimation) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // Relaunches the progress screen before querying, unless the failure that led here
                // was a timeout.
                if(showAnimation) {
                    try {
                        startActivity(new Intent(FreeStyleCreateChallengeActivity.this, AnimationActivity.class));
                        if (!AnimationActivity.isRunning()) {
                            AnimationActivity.startChecking(cacheFile.length(), tockeId, completeEndpoint);
                        }

                    } catch (Exception e) {

                    }
                }
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            if(e.getMessage().contains("timed")){
                                AnimationActivity.activity.finish();
                            }
                        }
                        catch (Exception a){

                        }
                        int timesPom=numberOfTries;
                        Log.d("timesPom","-> "+timesPom);
                        // Tries 0 to 3 each schedule another attempt and try 4 gives up. Starting
                        // from 0, that makes five status requests in a row before the dialog
                        // appears.
                        if(numberOfTries>3){
                            try {
                            AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                            try {
                                e.printStackTrace();
                                Log.d("comp", " err "+e.getMessage());
                            }
                            catch (Exception a){
                                Log.d("comp","asdasdda");
                            }

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(FreeStyleCreateChallengeActivity.this);
                            builder1.setTitle("Can't upload video");
                            builder1.setMessage("Please check your internet connection and try again.");
                            builder1.setNeutralButton("OK",null);
                            builder1.show();
                        }
                        else {
                            checkuploadVideoStatus(tockeId, completeEndpoint, file,hrefId,(timesPom+1),!(e.getMessage()!=null&&e.getMessage().contains("timed")));
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<UploadStatusModel> res = (Response<UploadStatusModel>) result;
                            // For a response without a body, data is null. The next line then
                            // throws and is caught, which shows "Can't Upload Video!".
                            final UploadStatusModel data = res.body();

                            if (data.uploadStatus == UploadStatus.Completed) {
                                tellServerUploadVideoFinished(tockeId, completeEndpoint,hrefId);
                            } else {

                                // Resume the upload from the last byte the server received
                                Log.d("fileLength",""+file.contentLength());
                                // The compressed file is read fully into memory with its length
                                // cast to int. That size is also the total in the range string
                                // below.
                                int size = (int) cacheFile.length();
                                byte[] bytes = new byte[size];
                                try {
                                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(cacheFile));
                                    // On FileNotFoundException or IOException the stack trace is
                                    // printed and the method continues with the array as it
                                    // stands.
                                    buf.read(bytes, 0, bytes.length);
                                    buf.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // Example: size 1000 and lastByte 400 give a body of bytes 400 to
                                // 999, which is 600 bytes, and the range "bytes 400-999/1000". A
                                // lastByte above size makes copyOfRange throw, and the catch below
                                // toasts.
                                RequestBody filePart = RequestBody.create(MediaType.parse("video/mp4"), Arrays.copyOfRange(bytes,data.lastByte , bytes.length));
                                resumeUploadVideo(tockeId, completeEndpoint, "bytes " + data.lastByte + "-" + (size-1) + "/" + size,filePart,hrefId);

                            }
                        } catch (Exception e) {
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, "Can't Upload Video!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.uploadVideoStatus(tockeId).execute();
                    }
                });
            }
        });
    }

    /**
     * Fifth step. It posts to the completeEndpoint from the create response. A 200 or 204 loads
     * the challenge and toasts success; a 400 shows the server message in a dialog. The progress
     * screen is closed before the response is examined.
     */
    public void tellServerUploadVideoFinished(final String tockeId, final String completeEndpoint, final String hrefId) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            AnimationActivity.activity.finish();
                        }
                        catch (Exception a){

                        }
                        try {
                            e.printStackTrace();
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            Log.d("comp", "err");
                        }
                        catch (Exception a){

                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try{
                            AnimationActivity.activity.finish();
                        }
                        catch (Exception e){

                        }
                        try {
                            Response<ResponseBody> res = (Response<ResponseBody>) result;
                            if (res.code() == 200 || res.code() == 204) {
                                try {
                                    // If starting the challenge request throws, the activity
                                    // closes instead of opening the challenge.
                                    getChallenge(hrefId);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                    FreeStyleCreateChallengeActivity.this.finish();
                                }

                                // This toast runs after getChallenge returns. That method only
                                // schedules the request, so the toast appears before the challenge
                                // screen opens.
                                Toast.makeText(FreeStyleCreateChallengeActivity.this,"Challenge created!", Toast.LENGTH_SHORT).show();
                            }
                            else if (res.code() == 400) {
                                try {
                                    AnimationActivity.activity.finish();
                                }
                                catch (Exception e){
                                }
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message")){
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(FreeStyleCreateChallengeActivity.this);
                                    builder1.setMessage(obj.getString("message"));
                                    builder1.setNeutralButton("OK",null);
                                    builder1.show();
                                }
                                else {
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception e) {
                            try {
                                AnimationActivity.activity.finish();
                            }
                            catch (Exception a){

                            }
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.postRequestMethod(completeEndpoint).execute();
                    }
                });
            }
        });
    }

    /**
     * Last step. It loads the new challenge by its href id with a "Loading Challenge.." message. A
     * 200 response opens the info screen with the challenge as an extra and closes this activity;
     * a 400 toasts the server message or the generic error.
     */
    public void getChallenge(final String hrefId) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleCreateChallengeActivity.this, "Loading Challenge..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // Shows the raw exception message, or "null" when there is none.
                            Toast.makeText(FreeStyleCreateChallengeActivity.this, ""+e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }
                        catch (Exception a){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ChallengeClass> res = (Response<ChallengeClass>) result;
                            if (res.code() == 400) {
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message")){
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, obj.getString("message"),Toast.LENGTH_SHORT).show();
                                }
                                    else {
                                    Toast.makeText(FreeStyleCreateChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }
                            }
                            else if (res.code() == 200) {
                                Intent i=new Intent(FreeStyleCreateChallengeActivity.this,FreeStyleChallengeInfoActivity.class);
                                // putExtra takes the body as a Serializable or Parcelable, which
                                // ChallengeClass must be for this to compile.
                                i.putExtra("EXTRA_CHALLENGE",res.body());
                                startActivity(i);
                                // The result is set before finish so the activity that started
                                // this one receives RESULT_OK.
                                FreeStyleCreateChallengeActivity.this.setResult(RESULT_OK);
                                FreeStyleCreateChallengeActivity.this.finish();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        return  api.getChallengewithId(hrefId).execute();
                    }
                });
            }
        });
    }
}
