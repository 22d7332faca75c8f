/*
 * Lets a coach name a new skills path, optionally attach one video, and create the path on the
 * server. Save sends the name through RestApi inside a BackgroundWorker task, started from the
 * runnable handed to checkInternet; a 201 reply stores the returned PathSkillsItem in pathItem. If
 * the video chooser earlier left a URI in selectedImageUri, the video goes to saveAndCompress with
 * this activity as listener, and onVideoDownloaded opens CoachSkillsSaveNewPathActivity on "OK";
 * with no video that screen opens at once. So pathItem and selectedImageUri are the state shared
 * between the picker result, the creation reply and the upload callback. A toolbar badge shows the
 * unread notification count, and an info dialog shows and plays a fixed sample video.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Implements VideoDoneDownloadingListener so the activity itself can be passed as the upload
 * callback; that callback is onVideoDownloaded below.
 */
public class CoachSkillsAddCoachChallengeActivity extends FragmentActivity implements VideoDoneDownloadingListener{
    /**
     * Replaced on every save attempt; kept as a field because backgroundTask reads it from the
     * anonymous handler.
     */
    private RestApi api;
    private Button buttonSave;
    /**
     * Unread-count badge in the toolbar, filled in onCreate and again in onResume.
     */
    private TextView numberOfNotifications;
    TextView take_upload_video_button;
    private String selectedVideoPath = null;
    /**
     * Set only from the body of a 201 creation reply; onVideoDownloaded forwards it, so the upload
     * callback relies on creation having finished first.
     */
    PathSkillsItem pathItem;

    private Dialog dialogCreate;


    private Intent skillIntent;
    /**
     * Holds the content URI returned by the video chooser, not an image; null when nothing was
     * picked or the pick was cancelled, and its null check decides whether creation is followed by
     * an upload.
     */
    private Uri selectedImageUri;
    /**
     * Read from PreferencesManager; may be null, which the badge code falls back from.
     */
    private User userMain;
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_skills_add_new_challenge);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        ((TextView)mToolbar.findViewById(R.id.mainTitle)).setText(R.string.lbl_add_skill_path);
        userMain = PreferencesManager.getInstance(this).getUser();

        numberOfNotifications = (TextView)mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A missing user or missing unreadNotifications object raises NullPointerException here,
        // and the badge then shows "0".
        try {
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        } catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachSkillsAddCoachChallengeActivity.this, NotificationsActivity.class));
            }
        });

        // Hide the keyboard when the user touches outside the input
        ScrollView relativeLayout = (ScrollView) findViewById(R.id.mainRelativeLayout);
        // Returning false leaves the touch unconsumed, so scrolling and child views still receive
        // it.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Any exception from hiding the keyboard is swallowed so a touch can never
                    // crash the screen.
                    hideSoftKeyboard(CoachSkillsAddCoachChallengeActivity.this);
                } catch (Exception ignore) {
                }
                return false;
            }
        });
        ImageView backButton = (ImageView)mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The path name field; its text is checked only when Save is pressed, not while typing.
        final TextView textViewPathName = (TextView)findViewById(R.id.txtPathName);
        buttonSave = (Button)findViewById(R.id.button_save);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on save click
                if(!textViewPathName.getText().toString().isEmpty()){
                    createNewSkillsPath(textViewPathName.getText().toString());
                }else{
                    Toast.makeText(CoachSkillsAddCoachChallengeActivity.this,"Missing Path Name",Toast.LENGTH_SHORT).show();
                }
            }
        });
        textViewPathName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
            // Every edit, including clearing the field, turns the Save button blue with white
            // text; only a cancelled video pick turns it gray again.
            public void afterTextChanged(Editable s) {
                buttonSave.setTextColor(getResources().getColor(R.color.white));
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    buttonSave.setBackground(getDrawable(R.drawable.blue_btn_selector));
                else
                    buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
            }
        });
        // Focusing the name field together with the always-visible soft input mode opens the
        // keyboard as soon as the screen appears.
        textViewPathName.setFocusable(true);
        textViewPathName.requestFocus();
        try{
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        take_upload_video_button = (TextView)findViewById(R.id.take_upload_video_button);
        take_upload_video_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoSelectIntent = new Intent();
                videoSelectIntent.setType("video/*");
                videoSelectIntent.setAction(Intent.ACTION_GET_CONTENT);

                //capture video option
                Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                String title = "Select / Take a video";
                //combine two intents
                Intent chooser = Intent.createChooser(videoSelectIntent, title);
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { videoCaptureIntent });

                // Request code 1 must match the check in onActivityResult, or the picked video is
                // ignored.
                startActivityForResult(chooser, 1);
            }
        });
        ImageView infoDialog = (ImageView)findViewById(R.id.info_dialog);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog();
            }
        });
    }

    /**
     * Uses the window token of the currently focused view; with no focused view getCurrentFocus
     * returns null and this throws, which is why the touch listener catches exceptions.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }
    /**
     * Handles only request code 1: RESULT_OK stores the picked URI and styles Save as active,
     * while cancel or any other result clears the URI and styles Save gray.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                // The chooser's result URI; later checked for null in onComplete to choose between
                // uploading and moving on directly.
                selectedImageUri = data.getData();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    buttonSave.setBackground(getDrawable(R.drawable.blue_btn_selector));
                else
                    buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                buttonSave.setTextColor(getResources().getColor(R.color.white));
                Toast.makeText(this,"Video is selected",Toast.LENGTH_LONG).show();
            }
            else if( resultCode == Activity.RESULT_CANCELED ){
                // Handle cancel
                selectedImageUri = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    buttonSave.setBackground(getDrawable(R.drawable.gray_boarder_button));
                else
                    buttonSave.setBackground(getResources().getDrawable(R.drawable.gray_boarder_button));
                buttonSave.setTextColor(getResources().getColor(R.color.darker_gray));
            }
            else {
                // Handle other response
                selectedImageUri = null;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    buttonSave.setBackground(getDrawable(R.drawable.gray_boarder_button));
                else
                    buttonSave.setBackground(getResources().getDrawable(R.drawable.gray_boarder_button));
                buttonSave.setTextColor(getResources().getColor(R.color.darker_gray));
            }
        }
    }
    /**
     * Retrofit's execute() in backgroundTask is a blocking call that returns the Response;
     * BackgroundWorker hands that value to onComplete as an Object, which is cast back, and
     * reports thrown exceptions to onError.
     */
    private void createNewSkillsPath(final String name) {
        // A new RestApi per click; the field is overwritten each time Save is pressed.
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            public void run() {
                BackgroundWorker.run(CoachSkillsAddCoachChallengeActivity.this, "Creating new Path..", new BackgroundWorker.TaskHandler() {
                            public void onError(Exception exception) {
                                // The toast is wrapped so a failure while reporting the error only
                                // prints stack traces.
                                try {
                                    exception.printStackTrace();
                                    Toast.makeText(CoachSkillsAddCoachChallengeActivity.this, "Error creating new skills path.." + exception.getMessage(), Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception ignored) {
                                    exception.printStackTrace();
                                }
                            }

                            public void onComplete(Object result) {
                                try {

                                    Response<PathSkillsItem>response = (Response<PathSkillsItem>) result;
                                    // 201 means the path was created and the body carries it,
                                    // including the href the video upload target is built from.
                                    if (response.code() == 201) {
                                        pathItem = response.body();
                                        Log.d("video info ",pathItem.href+" /// "+selectedVideoPath);
                                        // Upload the selected video first; onVideoDownloaded continues afterwards
                                        if(selectedImageUri != null){
                                            // The upload target is the new path's href with
                                            // "/OverviewVideo" appended; this activity is passed
                                            // both as context and as the listener whose
                                            // onVideoDownloaded continues the flow.
                                            MyGlobalFunctions.saveAndCompress(CoachSkillsAddCoachChallengeActivity.this,pathItem.href+"/OverviewVideo",CoachSkillsAddCoachChallengeActivity.this,selectedImageUri);
                                        }else{
                                            // Without a video the next screen opens immediately
                                            // with the created path, and finish removes this
                                            // screen from the back stack.
                                            skillIntent = new Intent(CoachSkillsAddCoachChallengeActivity.this,CoachSkillsSaveNewPathActivity.class);
                                            try {
                                                skillIntent.putExtra("EXTRA_SKILL", pathItem);
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }
                                            startActivity(skillIntent);
                                            finish();
                                        }
                                    } else if (response.code() == 400) {
                                        // On 400 the error body is parsed as JSON and its
                                        // "message" field is shown if present, otherwise the
                                        // generic error text.
                                        JSONObject obj = new JSONObject(response.errorBody().string());
                                        if (obj.has("message")) {
                                            Toast.makeText(CoachSkillsAddCoachChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(CoachSkillsAddCoachChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(CoachSkillsAddCoachChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Toast.makeText(CoachSkillsAddCoachChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            }

                            public Object backgroundTask() throws Exception {
                                // createNewSkillsPath(name) builds the Retrofit call, and
                                // execute() sends it and waits for the reply.
                                return api.createNewSkillsPath(name).execute();
                            }
                        }
                );
            }
        });
    }
    /**
     * Only calls super, so selectedImageUri and pathItem are not stored and start as null after
     * the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    //////////////////////////////////////////
    //SHOW DIALOG
    //////////////////////////////////////////
    private void show_dialog(){
        // Each tap builds a new Dialog and overwrites the field, so only the latest one stays
        // referenced.
        dialogCreate = new Dialog(this);
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCreate.setContentView(R.layout.coach_skills_academy_dialog);
        dialogCreate.show();

        final ImageView imgVideo = (ImageView)dialogCreate.findViewById(R.id.video);
        // Clears the image so the dialog shows nothing until a thumbnail bitmap arrives.
        imgVideo.setImageBitmap(null);
        final ImageDoneDownloadingListener imageDoneDownloadingListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int index, boolean isLoadingDialog, Bitmap bitmap, String Tag) {
                imgVideo.setImageBitmap(bitmap);

            }
        };
        // Two-step chain: getImageFromVimeoVideo is given this listener, whose onVideoDownloaded
        // starts a GetXMLTask with the received name, and that task delivers a bitmap to
        // imageDoneDownloadingListener, which sets it on imgVideo.
        VideoDoneDownloadingListener videoDoneDownloadingListener = new VideoDoneDownloadingListener() {
            @Override
            public void onVideoDownloaded(String videoName) {
                // Passes the same fixed id string as the thumbnail and playback calls, together
                // with the values 200 and true.
                GetXMLTask task = new GetXMLTask(CoachSkillsAddCoachChallengeActivity.this,imageDoneDownloadingListener,"149680111",200,true);
                task.execute(videoName);

            }
        };
        // The same fixed id string is used for the thumbnail here and for playback on tap, so both
        // show the same video.
        MyGlobalFunctions.getImageFromVimeoVideo(this,"149680111",videoDoneDownloadingListener);

        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGlobalFunctions.playVimeoVideo(CoachSkillsAddCoachChallengeActivity.this,"149680111");
            }
        });

        //SET OnDismisListener FOR DIALOG WHEN IT IS GETTING CLOSED OR CANCEL
        dialogCreate.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.e("dialog","onDismiss");
                    }
                }
        );
    }

    /**
     * Upload callback: "OK", in any letter case, opens the save screen with pathItem and closes
     * this one; "error" does nothing, so the user stays here; any other text is shown as a toast.
     */
    @Override
    public void onVideoDownloaded(String VideoName) {
        if(VideoName.equalsIgnoreCase("OK")){
            Intent i = new Intent(CoachSkillsAddCoachChallengeActivity.this,CoachSkillsSaveNewPathActivity.class);
            i.putExtra("EXTRA_SKILL",pathItem);
            startActivity(i);
            finish();

        }else if (VideoName.equalsIgnoreCase("error")){

        }else{
            Toast.makeText(CoachSkillsAddCoachChallengeActivity.this,""+VideoName,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-reads the stored user on every resume, including the first one right after onCreate, and
     * repeats the "0" fallback for a missing user or notifications object.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText(""+userMain.unreadNotifications.count);
        } catch (NullPointerException e){
            numberOfNotifications.setText("0");
        }
    }
}
