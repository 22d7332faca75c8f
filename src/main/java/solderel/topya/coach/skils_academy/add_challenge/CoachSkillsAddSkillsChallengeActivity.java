/*
 * Lets a coach create a new skill inside a skill path, or edit an existing one, then optionally
 * upload an instructional video and send the skill for approval. The path comes from the
 * EXTRA_PATH intent extra, and an optional EXTRA_EDIT_SKILL extra switches the screen into edit
 * mode. Save and Submit both run RestApi calls through BackgroundWorker. When a video is involved,
 * MyGlobalFunctions.saveAndCompress uploads it and reports back through onVideoDownloaded, which
 * either closes the screen or goes on to submitForApproval, depending on isSubmit. The fields
 * selectedImageUri, isCompessed, isSubmit and skillItem carry state between the click handlers,
 * the video picker result and that upload callback.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.SkillClass;
import solderel.topya.Model.SkillUpdate;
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
 * The activity itself is the listener handed to every saveAndCompress call here, so each video
 * upload started by this class ends in onVideoDownloaded.
 */
public class CoachSkillsAddSkillsChallengeActivity extends FragmentActivity implements VideoDoneDownloadingListener {

    /**
     * Thumbnail listener for the edit-mode preview; it is passed to a GetXMLTask in onCreate and
     * the field is set back to null right after the task is built.
     */
    private ImageDoneDownloadingListener videoListener;
    private Button buttonCancel, buttonSave, buttonSubmit;
    private TextView numberOfNotifications;
    private User userMain;
    /**
     * Holds the content URI of the video returned by the picker, despite its name; null until a
     * pick succeeds and reset to null when the picker is cancelled. createNewSkill uploads a video
     * only when this is set.
     */
    private Uri selectedImageUri;
    /**
     * Read after selectVideo to decide whether Submit is greyed out; nothing in this class assigns
     * it.
     */
    private File cacheFile;
    /**
     * Only written into log lines and stays null.
     */
    private String selectedVideoPath = null;
    public TextView take_upload_video_button;
    /**
     * Non-null means edit mode; it comes from the EXTRA_EDIT_SKILL extra, and its name and
     * description are overwritten in place after a save.
     */
    public SkillClass skillToEdit;
    public PathSkillsItem pathSkillsItem;
    /**
     * Replaced with a new RestApi on every request.
     */
    private RestApi api;
    private Dialog dialogCreate;
    /**
     * Tells onVideoDownloaded what to do after an upload: go on to submitForApproval (Submit) or
     * just close with RESULT_OK (Save).
     */
    private boolean isSubmit=false;
    /**
     * Set once the picker returns a video; in edit mode Submit uses it to choose between uploading
     * first and submitting at once.
     */
    private boolean isCompessed=false;
    /**
     * The skill a finished upload submits: skillToEdit in edit mode, or the body of the create
     * response in create mode.
     */
    SkillClass skillItem;

    /**
     * Builds the toolbar and wires all buttons; in edit mode it also fills the form from
     * skillToEdit and starts loading the current video thumbnail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_skills_add_new_skills_challenge);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        userMain = PreferencesManager.getInstance(this).getUser();
        mainTitle.setText(getString(R.string.lbl_add_skill).toUpperCase());
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A null user or a missing unreadNotifications lands in the catch and shows 0 instead of
        // crashing the screen.
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e1) {
            numberOfNotifications.setText("0");
        }

        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachSkillsAddSkillsChallengeActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without setResult leaves the caller with RESULT_CANCELED, so it can tell
                // this apart from a save or submit, which set RESULT_OK.
                finish();
            }
        });


        final EditText skillName = (EditText) findViewById(R.id.skill_name);
        final EditText skillDesc = (EditText) findViewById(R.id.skill_desc);
        // Enter on the description hides the keyboard and is consumed on key down only; other keys
        // and key-up events return false and are handled normally.
        skillDesc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean res=false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Perform action on key press
                    if(keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(skillDesc.getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                        res=true;
                    }
                }
                return res;
            }
        });
        Intent i = getIntent();
        // EXTRA_PATH is required: its name is shown on the next lines and its href id is used when
        // creating, so a missing extra throws at pathTitle.setText.
        pathSkillsItem = (PathSkillsItem) i.getSerializableExtra("EXTRA_PATH");
        skillToEdit = (SkillClass) i.getSerializableExtra("EXTRA_EDIT_SKILL");

        TextView pathTitle = (TextView) findViewById(R.id.path_title);
        pathTitle.setText(pathSkillsItem.name);

        ImageView infoDialog = (ImageView) findViewById(R.id.info_dialog);
        infoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_dialog();
            }
        });


        final FrameLayout uploadVideoBtn = (FrameLayout) findViewById(R.id.take_upload_video_cont);
        take_upload_video_button = (TextView) findViewById(R.id.take_upload_video_button);
        final TextView reUploadBtn = (TextView) findViewById(R.id.reupload_video);


        buttonCancel = (Button) findViewById(R.id.cancel_button);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonSubmit = (Button) findViewById(R.id.button_save_submit);
        // selectedImageUri is always null on a fresh instance, so Submit starts disabled and grey;
        // a picked video or an existing thumbnail in edit mode enables it later.
        if(selectedImageUri==null){
            buttonSubmit.setEnabled(false);
            buttonSubmit.setBackground(getResources().getDrawable(R.drawable.selected_gray));
        }else{
            buttonSubmit.setEnabled(true);
            buttonSubmit.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
        }
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // In create mode, isSubmit is set before creating so that the upload that follows
                // creation goes on into approval.
                if (skillToEdit == null) {//Se esta intentando crear un nuevo skill
                    isSubmit=true;
                    createNewSkill(skillName.getText().toString(), skillDesc.getText().toString());

                } else {
                    // isCompessed means a video was picked this session, so it is uploaded first.
                    // isSubmit is set so that onVideoDownloaded then submits skillItem, which here
                    // is the same object as skillToEdit. Without a new video the skill is
                    // submitted as it stands.
                    if(isCompessed) {
                        MyGlobalFunctions.saveAndCompress(CoachSkillsAddSkillsChallengeActivity.this, skillToEdit.href + "/InstructionalVideo", CoachSkillsAddSkillsChallengeActivity.this, selectedImageUri);
                        isSubmit=true;
                    }
                    else
                        submitForApproval(skillToEdit);
                }

            }
        });

        final LinearLayout lContainer = (LinearLayout) findViewById(R.id.container);
        // Touching the background hides the keyboard; returning false lets the touch carry on
        // through normal handling. The catch covers hideSoftKeyboard throwing, for example when no
        // view has focus.
        lContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    hideSoftKeyboard(CoachSkillsAddSkillsChallengeActivity.this);
                } catch (Exception e) {

                }
                return false;
            }
        });
        buttonSave = (Button) findViewById(R.id.button_save);
        // Save starts enabled but grey; the two text watchers below only switch it to the blue
        // look after any edit and never block clicks.
        buttonSave.setEnabled(true);
        buttonSave.setBackground(getResources().getDrawable(R.drawable.selected_gray));
        skillName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                buttonSave.setEnabled(true);
                buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
            }
        });
        skillDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                buttonSave.setEnabled(true);
                buttonSave.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isSubmit makes a successful upload only close the screen. Edit mode
                // sends the name and description with updateSkillInfo and, on 200 or 204, uploads
                // the video; create mode goes through createNewSkill.
                isSubmit=false;
                if (skillToEdit != null) {
                    final SkillUpdate newSkillInfo = new SkillUpdate();
                    newSkillInfo.name = skillName.getText().toString();
                    newSkillInfo.description = skillDesc.getText().toString();
                    api=new RestApi(CoachSkillsAddSkillsChallengeActivity.this);
                    api.checkInternet(new Runnable() {
                        @Override
                        public void run() {
                            BackgroundWorker.run(CoachSkillsAddSkillsChallengeActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
                                @Override
                                public void onError(Exception e) {
                                    try {
                                        e.printStackTrace();
                                        Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this,  "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                        Log.d("comp", "err");
                                    } catch (Exception ee) {//The context might not be the same at this point
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete(Object result) {
                                    try {
                                        // The local skillToEdit takes the typed values before the
                                        // response code is checked, so it keeps them even when the
                                        // server rejects the update.
                                        skillToEdit.name=newSkillInfo.name;
                                        skillToEdit.description=newSkillInfo.description;
                                        Response<SkillClass> res=(Response<SkillClass>)result;
                                        // Only 400 responses are parsed for a JSON message field;
                                        // other failures show the generic error string. A 400 body
                                        // that is not JSON throws and falls into the outer catch,
                                        // which shows the same generic error.
                                        if (res.code() != 200 && res.code() !=204) {
                                            if(res.code() == 400)
                                            {
                                                JSONObject obj=new JSONObject(res.errorBody().string());
                                                if(obj.has("message"))
                                                {
                                                    Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                                }else {
                                                    Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            else
                                                Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                        } else {//Info del skill actualizado correctamente
                                            // On success the video goes to the skill href plus
                                            // /InstructionalVideo, passing the current
                                            // selectedImageUri (null when nothing was picked this
                                            // session). The outcome arrives in onVideoDownloaded,
                                            // which, with isSubmit false, sets RESULT_OK and
                                            // finishes.
                                            Log.d("video info ",skillToEdit.href+" /// "+selectedVideoPath);
                                            //Upload video
                                            MyGlobalFunctions.saveAndCompress(CoachSkillsAddSkillsChallengeActivity.this, skillToEdit.href+"/InstructionalVideo", CoachSkillsAddSkillsChallengeActivity.this,selectedImageUri);


                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this,getString(R.string.error_message),Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public Object backgroundTask() throws Exception {
                                    // The Response returned here is the result that onComplete
                                    // casts back to Response of SkillClass.
                                    return api.updateSkillInfo(skillToEdit.href,newSkillInfo).execute();
                                }
                            });
                        }
                    });
                } else {
                    createNewSkill(skillName.getText().toString(), skillDesc.getText().toString());
                }
            }
        });
        // Edit mode: prefill the form, retitle the screen, hide the first-upload button and offer
        // re-upload instead.
        if (skillToEdit != null) {
            try {
                skillName.setText(skillToEdit.name);
            } catch (Exception e) {
                skillName.setText("");
            }
            // Makes a later upload callback submit the skill being edited.
            skillItem=skillToEdit;
            mainTitle.setText(getString(R.string.lbl_edit_skill).toUpperCase());
            ((TextView)findViewById(R.id.txt_action_title)).setText(R.string.lbl_edit_skill);

            uploadVideoBtn.setVisibility(View.GONE);
            try {
                skillDesc.setText(skillToEdit.description);
            } catch (Exception e) {
                skillDesc.setText("");
            }
            reUploadBtn.setVisibility(View.VISIBLE);
            reUploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectVideo();
                    // startActivityForResult returns at once, so this check runs before any video
                    // comes back; with cacheFile unset, Submit is greyed here and onActivityResult
                    // enables it again when a pick succeeds.
                    if(cacheFile==null)
                    {
                        buttonSubmit.setEnabled(false);
                        buttonSubmit.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                    }
                    else {
                        buttonSubmit.setEnabled(true);
                        buttonSubmit.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                    }
                }
            });

            final ImageView videoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);

            String profileName=" ";
            final RelativeLayout videoCont = (RelativeLayout) findViewById(R.id.video_container);
            videoCont.setVisibility(View.VISIBLE);
            try{
                // Takes the file name from the first thumbnail URL, e.g. a URL ending in
                // /thumbs/abc.jpg gives abc.jpg, and passes it to GetXMLTask below. If the skill
                // has no instructional video or no thumbnails, the catch disables Submit and shows
                // the first-upload button instead of re-upload.
                String[] imgNames = skillToEdit.instructionalVideo.thumbnails.get(0).mediaUrl.split("/");

                profileName = imgNames[imgNames.length-1];
                buttonSubmit.setEnabled(true);
                buttonSubmit.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                reUploadBtn.setVisibility(View.VISIBLE);
                take_upload_video_button.setVisibility(View.GONE);
                uploadVideoBtn.setVisibility(View.GONE);
            }catch (Exception e){
                Log.e("Exception ",e.toString());

                buttonSubmit.setEnabled(false);
                buttonSubmit.setBackground(getResources().getDrawable(R.drawable.selected_gray));

                reUploadBtn.setVisibility(View.GONE);
                take_upload_video_button.setVisibility(View.VISIBLE);
                uploadVideoBtn.setVisibility(View.VISIBLE);
            }

            // Clears any leftover image until the download listener supplies the new bitmap.
            videoThumbnail.setImageBitmap(null);

            videoListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int pos, boolean isItDownloaded, Bitmap b, String imagePath) {
                    videoThumbnail.setImageBitmap(b);
                }
            };

            // profileName stays a single space when the URL could not be read; in that case the
            // execute call below throws for the same reason, the exception is swallowed, and no
            // download starts.
            GetXMLTask task = new GetXMLTask(this, videoListener, profileName, 100, true);
            videoListener = null;

            try {
                task.execute(new String[]{skillToEdit.instructionalVideo.thumbnails.get(0).mediaUrl});
            } catch (Exception e) {

            }

        }

        // Same flow as the re-upload button, used in both modes: open the picker, then grey Submit
        // until onActivityResult reports a pick.
        take_upload_video_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectVideo();
                if(cacheFile==null)
                {
                    buttonSubmit.setEnabled(false);
                    buttonSubmit.setBackground(getResources().getDrawable(R.drawable.selected_gray));
                }
                else {
                    buttonSubmit.setEnabled(true);
                    buttonSubmit.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));
                }
            }
        });
    }

    //region ********** methods for hiding keyboard **********
    public static void hideSoftKeyboard(Activity context) {
        // Uses the window token of the focused view; getCurrentFocus returns null when nothing has
        // focus, so both callers wrap this in try/catch.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
    }
    //endregion

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches selectVideo. A successful pick stores the URI, sets isCompessed
        // so that edit-mode Submit uploads first, and enables Submit; a cancel or any other result
        // clears the URI and disables Submit.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                selectedImageUri = data.getData();
                isCompessed=true;
                Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, "Video is selected", Toast.LENGTH_LONG).show();
                buttonSubmit.setEnabled(true);
                buttonSubmit.setBackground(getResources().getDrawable(R.drawable.blue_btn_selector));

            } else if (resultCode == RESULT_CANCELED) {
                selectedImageUri = null;
                buttonSubmit.setEnabled(false);
                buttonSubmit.setBackground(getResources().getDrawable(R.drawable.selected_gray));
            } else {
                selectedImageUri = null;
                buttonSubmit.setEnabled(false);
                buttonSubmit.setBackground(getResources().getDrawable(R.drawable.selected_gray));
            }
        }

    }


    /**
     * Builds a fresh help dialog on each call. It asks MyGlobalFunctions for the preview of a
     * fixed video id; when that URI arrives, a GetXMLTask downloads it into the dialog image, and
     * tapping the image plays the same id.
     */
    private void show_dialog() {
        dialogCreate = new Dialog(this);
        dialogCreate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCreate.setContentView(R.layout.coach_skills_academy_dialog);
        dialogCreate.show();

        final ImageView imgVideo = (ImageView) dialogCreate.findViewById(R.id.video);
        imgVideo.setImageBitmap(null);
        final ImageDoneDownloadingListener imageDoneDownloadingListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap b, String imagePath) {
                imgVideo.setImageBitmap(b);
            }
        };

        VideoDoneDownloadingListener videoDoneDownloadingListener = new VideoDoneDownloadingListener() {
            @Override
            public void onVideoDownloaded(String vimeoVideoURI) {

                GetXMLTask task = new GetXMLTask(CoachSkillsAddSkillsChallengeActivity.this, imageDoneDownloadingListener, "149680111", 200, true);
                task.execute(new String[]{vimeoVideoURI});
            }
        };

        MyGlobalFunctions.getImageFromVimeoVideo(CoachSkillsAddSkillsChallengeActivity.this, "149680111", videoDoneDownloadingListener);

        imgVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyGlobalFunctions.playVimeoVideo(CoachSkillsAddSkillsChallengeActivity.this, "149680111");
            }
        });

        dialogCreate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("dialog", "onDismiss");
            }
        });

    }

    /**
     * Posts the name and description to the path given by pathSkillsItem.getHrefId. A 201 or 204
     * stores the created skill in skillItem and, when a video was picked, uploads it to
     * skillItem.href plus /InstructionalVideo, leaving closing or submitting to onVideoDownloaded.
     */
    private void createNewSkill(final String name, final String desc) {
        api=new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachSkillsAddSkillsChallengeActivity.this, "Creating new skill..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, "Error creating new skill.." + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ee) {//The context might not be the same at this point
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<SkillClass> res=(Response<SkillClass>)result;
                            // Creation counts 201 or 204 as success, while the update in the Save
                            // handler accepts 200 or 204.
                            if (res.code() != 201 && res.code() !=204) {
                                if(res.code() == 400)
                                {
                                    JSONObject obj=new JSONObject(res.errorBody().string());
                                    if(obj.has("message"))
                                    {
                                        Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                    Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                            } else {//skill creado correctamente
                                skillItem=res.body();
                                Log.d("video info ",skillItem.href+" /// "+selectedVideoPath);
                                if(selectedImageUri != null)
                                {
                                    MyGlobalFunctions.saveAndCompress(CoachSkillsAddSkillsChallengeActivity.this, skillItem.href+"/InstructionalVideo", CoachSkillsAddSkillsChallengeActivity.this,selectedImageUri);

                                }
                                else{
                                    // With no picked video nothing is uploaded, so
                                    // onVideoDownloaded is never reached; the screen closes here
                                    // with RESULT_OK and no approval request is sent, even when
                                    // Submit started the creation.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this,getString(R.string.error_message),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.createNewSkillInPath(pathSkillsItem.getHrefId(),name,desc).execute();
                    }
                });
            }
        });
    }

    /**
     * Receives the upload status string. OK, in any letter case, either submits skillItem when
     * isSubmit is set or returns RESULT_OK and closes; error shows the generic message; any other
     * text is shown to the user as is. On failure the screen stays open with its state intact, so
     * Save or Submit can be pressed again.
     */
    @Override
    public void onVideoDownloaded(String VideoName) {
        if (VideoName.equalsIgnoreCase("OK")){
            if(isSubmit){
                submitForApproval(skillItem);
            }
            else{
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (VideoName.equalsIgnoreCase("error"))
        {
            Toast.makeText(this,""+getString(R.string.error_message),Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this,""+VideoName,Toast.LENGTH_SHORT).show();
    }

    private void selectVideo(){
        Intent pickIntent = new Intent();
        pickIntent.setType("video/*");
        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent takeVideoIntent = new Intent(
                MediaStore.ACTION_VIDEO_CAPTURE);
        String pickTitle = "Select / Take a video";
        Intent chooserIntent = Intent.createChooser(pickIntent,
                pickTitle);

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[] { takeVideoIntent });

        startActivityForResult(chooserIntent,
                1);
    }

    /**
     * Sends the approval request for the skill's href. A 200, 201 or 204 closes the screen with
     * RESULT_OK.
     */
    public void submitForApproval(final SkillClass skill)
    {
        api=new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachSkillsAddSkillsChallengeActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, "Something went wrong.." + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ee) {//The context might not be the same at this point
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ResponseBody> res=(Response<ResponseBody>)result;
                            if (res.code() != 200 && res.code() !=201 && res.code() !=204) {
                                // Any other code is read as JSON for a message field; a body that
                                // is not JSON lands in the catch and shows the generic error.
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message"))
                                {
                                    Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                setResult(RESULT_OK);
                                finish();//Sale de esta misma vista
                            }
                        } catch (Exception e) {
                            Toast.makeText(CoachSkillsAddSkillsChallengeActivity.this,getString(R.string.error_message),Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.sentSkillApproval(skill.href).execute();
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user so the badge picks up any change made while this screen was in
        // the background, with the same fallback to 0 as onCreate.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e1) {
            numberOfNotifications.setText("0");
        }
    }
}
