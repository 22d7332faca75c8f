/*
 * Shows one skill challenge from a coach's path and lets the coach edit, publish or re-upload its
 * video, depending on the skill's review status. onCreate reads the skill summary from the intent,
 * sets a status banner and picks which buttons show and what their labels are. It then fetches the
 * full skill from its href into currentPathSkillItem and fills the views. The save, thumbnail and
 * edit listeners are set only after that fetch, so they can rely on the loaded model. The dialogs,
 * getVideoThumbnail, the save actions and the video upload in onActivityResult all read that
 * shared model, and bmpImages caches decoded thumbnails by image name.
 */
package solderel.topya.coach.skils_academy.add_challenge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PlayerSkillModel;
import solderel.topya.Model.SkillClass;
import solderel.topya.Model.SkillUpdate;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.ThumbnailsClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * Expects the extras EXTRA_SKILL (a PlayerSkillModel whose status, href and reviewMessage are
 * read), EXTRA_SKILL_POSITION and EXTRA_PATH. It finishes with RESULT_OK after a publish, a saved
 * name or description change, an uploaded video, or a RESULT_OK from the edit screen, so the
 * caller can reload.
 */
public class CoachSkillsAddSkillChallengeInfoActivity extends FragmentActivity {
    private User userMain;
    /**
     * Decoded thumbnails keyed by image name. getVideoThumbnail checks it before the disk or the
     * network, so a name decoded once is reused for the life of this activity.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private MyGlobalFunctions myGlobalFunctions;
    /**
     * Full skill model fetched from the skill's href in onCreate. It stays null until that load
     * succeeds; the dialogs, the thumbnail loader, the button actions and the video upload all
     * read it.
     */
    private SkillClass currentPathSkillItem;
    /**
     * Replaced with a new RestApi before each request; the backgroundTask closures read this field
     * when they run, not a copy taken when they were created.
     */
    private RestApi api;
    private TextView numberOfNotifications;

    /**
     * Shared by two launches: the video capture in selectVideo and the edit screen opened from the
     * save button.
     */
    private static final int CAMERA_REQUEST = 100;
    /**
     * Used only for the gallery pick in selectVideo.
     */
    private static final int GALLERY_REQUEST = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coach_skills_academy_add_skill_challenge);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        // User comes from stored preferences; onResume reads it again so the toolbar count can
        // change while this screen lives.
        userMain = PreferencesManager.getInstance(CoachSkillsAddSkillChallengeInfoActivity.this).getUser();
        mainTitle.setText(getString(R.string.lbl_add_skill).toUpperCase());

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A missing user or unread-notifications object throws NullPointerException here, and the
        // catch shows a count of 0 instead.
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the notifications list; onResume refreshes the count when the coach comes
                // back.
                startActivity(new Intent(CoachSkillsAddSkillChallengeInfoActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RelativeLayout logosBottomBar = (RelativeLayout) findViewById(R.id.app_logos_bar);
        logosBottomBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        // Deserialized intent extras. The position defaults to 0 when absent, and a null pathItem
        // is turned into blank text by the catch blocks below.
        final PlayerSkillModel pathSkillItem = (PlayerSkillModel)intent.getSerializableExtra("EXTRA_SKILL");
        final int position = intent.getIntExtra("EXTRA_SKILL_POSITION", 0);
        final PathSkillsItem pathItem = (PathSkillsItem)intent.getSerializableExtra("EXTRA_PATH");
        final TextView pathTitle = (TextView) findViewById(R.id.txtName);
        final TextView editSkillTitleBtn = (TextView) findViewById(R.id.edit_path_title);
        final LinearLayout skillStatusLayout = (LinearLayout) findViewById(R.id.progress_layout);
        ImageView skillStatusIcon = (ImageView) findViewById(R.id.progress_icon);
        TextView skillStatusTxt = (TextView) findViewById(R.id.progress_txt);
        TextView skillStatusTexTip = (TextView) findViewById(R.id.progress_txt_tip);
        LinearLayout txtButtonsLayout = (LinearLayout) findViewById(R.id.txt_btns_layout);
        final TextView editSkillDescBtn = (TextView) findViewById(R.id.edit_desc_btn);
        TextView reuploadSkillVideoBtn = (TextView) findViewById(R.id.reupload_btn);
        final TextView textPoints = (TextView) findViewById(R.id.textPoints);
        final TextView badgeName = (TextView) findViewById(R.id.badgeName);
        final TextView skillChallengeDesc = (TextView) findViewById(R.id.skill_challenge_name);
        LinearLayout btnContainer = (LinearLayout) findViewById(R.id.btn_container);
        final ImageView videoThumbnail = (ImageView) findViewById(R.id.video_thumbnail);
        final ImageView playIcon = (ImageView) findViewById(R.id.play_overlay);
        final Button saveBtn = (Button) findViewById(R.id.button_save);
        final Button cancelBtn = (Button) findViewById(R.id.button_cancel);
        Button submitBtn = (Button) findViewById(R.id.button_save_submit);
        final TextView pleaseEditThis = (TextView) findViewById(R.id.edit_this);

        // Clears any image so nothing shows until getVideoThumbnail runs after the skill is
        // loaded.
        videoThumbnail.setImageBitmap(null);
        try {
            pathTitle.setText(pathItem.name);
        } catch (Exception ex) {
            pathTitle.setText("");
        }
        try {
            // If building the positional label fails, the plain skill label is shown instead.
            textPoints.setText(String.format(getString(R.string.lbl_skill_pos), position));
        } catch (Exception ex) {
            textPoints.setText(R.string.lbl_skill);
        }
        try {
            // currentPathSkillItem is still null at this point, so reading its fields throws and
            // the catches leave badge and description blank until the load fills them.
            badgeName.setText(currentPathSkillItem.badgeName);
        } catch (Exception ex) {
            badgeName.setText("");
        }
        try {
            skillChallengeDesc.setText(currentPathSkillItem.description);
        } catch (Exception ex) {
            skillChallengeDesc.setText("");
        }

        reuploadSkillVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectVideo offers capture or gallery pick; the chosen video is uploaded from
                // onActivityResult.
                selectVideo();
            }
        });

        // The status, compared ignoring case, picks the banner colour, icon and tip texts, and
        // which buttons show. The labels set on saveBtn and cancelBtn here later decide what those
        // buttons do when tapped. Any status other than the four named falls to the last branch.
        if (pathSkillItem.status.equalsIgnoreCase("Ready")) {
            // Ready hides the edit buttons, the button bar and the review message, so the screen
            // is read-only. The status text is not set and keeps what the layout holds.
            skillStatusLayout.setBackgroundColor(getResources().getColor(R.color.green_dark));
            skillStatusIcon.setImageResource(R.drawable.small_pending_published_green);
            txtButtonsLayout.setVisibility(View.GONE);
            editSkillTitleBtn.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            pleaseEditThis.setVisibility(View.GONE);
        } else if (pathSkillItem.status.equalsIgnoreCase("PendingApproval")) {
            // Pending approval is read-only as well, with texts telling the coach that review is
            // under way.
            skillStatusLayout.setBackgroundColor(getResources().getColor(R.color.orange_light));
            skillStatusIcon.setImageResource(R.drawable.small_pending_pending_orange);
            skillStatusTxt.setText(R.string.lbl_pending_approval);
            skillStatusTexTip.setText(R.string.lbl_approval_duration);
            txtButtonsLayout.setVisibility(View.GONE);
            editSkillTitleBtn.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            pleaseEditThis.setVisibility(View.GONE);
        } else if (pathSkillItem.status.equalsIgnoreCase("Approved")) {
            // For an approved skill, cancelBtn becomes the edit action and saveBtn publishes. The
            // review message is filled but INVISIBLE, so it keeps its space without showing.
            skillStatusLayout.setBackgroundColor(getResources().getColor(R.color.turquoise_light));
            skillStatusIcon.setImageResource(R.drawable.small_pending_approval);
            skillStatusTxt.setText(R.string.lbl_approved_ready_publish);
            skillStatusTexTip.setText(R.string.lbl_skill_ready_publish_players);
            txtButtonsLayout.setVisibility(View.GONE);
            editSkillTitleBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(R.string.lbl_edit);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setText(R.string.lbl_publish);
            btnContainer.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.GONE);
            pleaseEditThis.setVisibility(View.INVISIBLE);
            pleaseEditThis.setText("• " + pathSkillItem.reviewMessage);
            pleaseEditThis.setTextColor(getResources().getColor(R.color.turquoise_light));
        } else if (pathSkillItem.status.equalsIgnoreCase("EditsRequested")) {
            // Edits requested shows the reviewer's message with a bullet prefix in red, together
            // with Cancel and Edit buttons.
            skillStatusLayout.setBackgroundColor(getResources().getColor(R.color.red_dark));
            skillStatusIcon.setImageResource(R.drawable.small_pending_delete);
            skillStatusTxt.setText(R.string.lbl_edits_requested);
            skillStatusTexTip.setText(R.string.lbl_sys_admin_edits);
            txtButtonsLayout.setVisibility(View.GONE);
            editSkillTitleBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(R.string.lbl_cancel);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setText(R.string.lbl_edit);
            btnContainer.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.GONE);
            pleaseEditThis.setVisibility(View.VISIBLE);
            pleaseEditThis.setText("• " + pathSkillItem.reviewMessage);
            pleaseEditThis.setTextColor(getResources().getColor(R.color.red_dark));
        } else {
            // Any other status gets the same Cancel and Edit buttons, with no review message.
            skillStatusLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
            skillStatusIcon.setImageResource(R.drawable.small_pending_blue);
            skillStatusTxt.setText(R.string.lbl_saved_incomplete);
            skillStatusTexTip.setText(R.string.lbl_finish_skill_submit_approval);
            txtButtonsLayout.setVisibility(View.GONE);
            editSkillTitleBtn.setVisibility(View.GONE);
            btnContainer.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(R.string.lbl_cancel);
            saveBtn.setVisibility(View.VISIBLE);
            saveBtn.setText(R.string.lbl_edit);
            pleaseEditThis.setVisibility(View.GONE);
        }


        // Load the full skill details, then fill in the views and wire up the buttons
        api = new RestApi(CoachSkillsAddSkillChallengeInfoActivity.this);
        // The load runs through checkInternet and BackgroundWorker with a "Loading.." message.
        // backgroundTask fetches the skill at the intent's href, and onComplete casts the result
        // to the Retrofit response that backgroundTask returns.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachSkillsAddSkillChallengeInfoActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // A failed fetch is only reported as a toast of the exception message. The
                        // views keep their placeholder text, and the save, thumbnail and edit
                        // listeners stay unset.
                        try {
                            e.printStackTrace();
                            Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            retrofit2.Response<Object> res = (retrofit2.Response<Object>) result;
                            // The body arrives as an untyped Object, so it is written back to JSON
                            // and parsed as SkillClass. A null body becomes the JSON text null,
                            // which Gson parses to null, and that leads to the error toast below.
                            currentPathSkillItem = new Gson().fromJson(new Gson().toJson(res.body()), SkillClass.class);
                            if (currentPathSkillItem == null) {
                                Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Same fills as before the load, now with the loaded model, so badge
                            // and description get real values.
                            try {
                                pathTitle.setText(pathItem.name);
                            } catch (Exception ex) {
                                pathTitle.setText("");
                            }
                            try {
                                textPoints.setText(String.format(getString(R.string.lbl_skill_pos), position));
                            } catch (Exception ex) {
                                textPoints.setText(R.string.lbl_skill);
                            }
                            try {
                                badgeName.setText(currentPathSkillItem.badgeName);
                            } catch (Exception ex) {
                                badgeName.setText("");
                            }
                            try {
                                skillChallengeDesc.setText(currentPathSkillItem.description);
                            } catch (Exception ex) {
                                skillChallengeDesc.setText("");
                            }

                            // Must run after currentPathSkillItem is set, since it picks the
                            // thumbnail from the loaded instructional video.
                            getVideoThumbnail(videoThumbnail);
                            try {
                                // The play overlay shows only when the video has at least one
                                // media entry. If instructionalVideo itself is null, the exception
                                // is swallowed and the overlay keeps its layout visibility.
                                if (currentPathSkillItem.instructionalVideo.videoMedia != null && !currentPathSkillItem.instructionalVideo.videoMedia.isEmpty()) {
                                    playIcon.setVisibility(View.VISIBLE);
                                } else {
                                    playIcon.setVisibility(View.INVISIBLE);
                                }
                            } catch (Exception ex) {
                            }

                            videoThumbnail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                        i.setDataAndType(Uri.parse(currentPathSkillItem.instructionalVideo.videoMedia.get(0).mediaUrl), "video/*");
                                        startActivity(i);
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            // The title and description dialogs prefill from currentPathSkillItem,
                            // which is why these listeners are attached only after a successful
                            // load.
                            editSkillTitleBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editPathTitle(pathTitle);
                                }
                            });
                            editSkillDescBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editPathDesc(skillChallengeDesc);
                                }
                            });

                            saveBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The label chosen by the status branches picks the action.
                                    // Text equal to "Edit" opens the editor screen with the loaded
                                    // model and path, and "Publish" publishes. Any other text
                                    // saves the name and description currently shown on screen.
                                    if (saveBtn.getText().toString().equals("Edit")) {
                                        Intent i = new Intent(CoachSkillsAddSkillChallengeInfoActivity.this, CoachSkillsAddSkillsChallengeActivity.class);
                                        i.putExtra("EXTRA_EDIT_SKILL", currentPathSkillItem);
                                        i.putExtra("EXTRA_PATH", pathItem);
                                        // Launched for a result under CAMERA_REQUEST, so a
                                        // RESULT_OK from the editor, which carries no Uri, reaches
                                        // the last branch of onActivityResult and closes this
                                        // screen too.
                                        startActivityForResult(i, CAMERA_REQUEST);
                                    } else  if (saveBtn.getText().toString().equals("Publish")) {
                                        api = new RestApi(CoachSkillsAddSkillChallengeInfoActivity.this);
                                        api.checkInternet(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Publishing targets the loaded model's href. A 200
                                                // or 204 response closes with RESULT_OK. Any other
                                                // code reads the error body as JSON and shows its
                                                // message field, or the generic error text when that
                                                // field is absent.
                                                BackgroundWorker.run(CoachSkillsAddSkillChallengeInfoActivity.this, "Publishing..", new BackgroundWorker.TaskHandler() {
                                                    @Override
                                                    public void onError(Exception e) {
                                                        try {
                                                            e.printStackTrace();
                                                            Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, "Something went wrong.. " + e.getMessage(), Toast.LENGTH_LONG).show();
                                                            Log.d("comp", "err");
                                                        } catch (Exception ex) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete(Object result) {
                                                        try {
                                                            retrofit2.Response<ResponseBody> res = (retrofit2.Response<ResponseBody>) result;
                                                            if (res.code() == 200 || res.code() == 204) {
                                                                setResult(RESULT_OK);
                                                                finish();
                                                            } else {
                                                                // For example, an error body of {"message":"Missing
                                                                // video"} toasts "Missing video". A body that is not
                                                                // JSON throws JSONException, which the outer catch
                                                                // turns into the generic error toast.
                                                                JSONObject obj = new JSONObject(res.errorBody().string());
                                                                if (obj.has("message")) {
                                                                    Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public Object backgroundTask() throws Exception {
                                                        return api.publishSkill(currentPathSkillItem.href).execute();
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        // The values come from the on-screen views, which the
                                        // title and description dialogs update. Edits made through
                                        // those dialogs are what get sent, not the loaded model's
                                        // values.
                                        final SkillUpdate newSkillInfo = new SkillUpdate();
                                        newSkillInfo.name = pathTitle.getText().toString();
                                        newSkillInfo.description = skillChallengeDesc.getText().toString();

                                        api = new RestApi(CoachSkillsAddSkillChallengeInfoActivity.this);
                                        api.checkInternet(new Runnable() {
                                            @Override
                                            public void run() {
                                                BackgroundWorker.run(CoachSkillsAddSkillChallengeInfoActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
                                                    @Override
                                                    public void onError(Exception e) {
                                                        try {
                                                            e.printStackTrace();
                                                            Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                                            Log.d("comp", "err");
                                                        } catch (Exception ex) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete(Object result) {
                                                        try {
                                                            // Only a successful response copies the edited name
                                                            // and description into the local model and closes
                                                            // with RESULT_OK.
                                                            retrofit2.Response<?> res = (retrofit2.Response<?>) result;
                                                            if (!res.isSuccess()) {
                                                                Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                            // The local model is updated only after the server
                                                            // accepts the change, so a failed update leaves it
                                                            // as loaded.
                                                            currentPathSkillItem.name = newSkillInfo.name;
                                                            currentPathSkillItem.description = newSkillInfo.description;
                                                            setResult(RESULT_OK);
                                                            finish();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public Object backgroundTask() throws Exception {
                                                        // The update goes to the href from the intent extra,
                                                        // while publish and the video upload use the loaded
                                                        // model's href.
                                                        return api.updateSkillInfo(pathSkillItem.href, newSkillInfo).execute();
                                                    }
                                                });
                                            }
                                        });

                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Runs off the UI thread through BackgroundWorker and returns the Retrofit
                        // response for the skill at the href from the intent extra.
                        return api.getNextHref(pathSkillItem.href).execute();
                    }
                });
            }
        });

        // Unlike save, this listener is set immediately. An "Edit" label opens the editor without
        // waiting for a result; any other label just closes the screen.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelBtn.getText().toString().equals("Edit")) {
                    Intent i = new Intent(CoachSkillsAddSkillChallengeInfoActivity.this, CoachSkillsAddSkillsChallengeActivity.class);
                    i.putExtra("EXTRA_EDIT_SKILL", currentPathSkillItem);
                    i.putExtra("EXTRA_PATH", pathItem);
                    startActivity(i);
                }else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only defers to the framework and saves no fields. After recreation, onCreate rebuilds
        // everything from the intent and a fresh fetch.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Prefills with the loaded name, and Save writes only to the title view. Nothing reaches the
     * server until the save button's update path sends that view's text; Cancel just dismisses.
     */
    private void editPathTitle(final TextView pathTitle) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change skill name");
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        input.setText(currentPathSkillItem.name);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                pathTitle.setText(input.getText().toString());
            }
        });


        builder.show();

    }
    /**
     * Works like editPathTitle but for the description view, prefilled from the loaded
     * description; again only the view changes until the update is sent.
     */
    private void editPathDesc(final TextView skillChallengeDesc) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Change description");
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        input.setText(currentPathSkillItem.description);

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                skillChallengeDesc.setText(input.getText().toString());
            }
        });


        builder.show();

    }
    private void selectVideo() {
        // Options are matched by their label text, so changing a label here means changing the
        // comparisons below.
        final CharSequence[] items = {"Take Video", "Choose Existing", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Video")) {
                    // Capture uses CAMERA_REQUEST, and the pick goes through a chooser with
                    // GALLERY_REQUEST. Both results end in onActivityResult, which uploads the
                    // returned Uri.
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else if (items[item].equals("Choose Existing")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            GALLERY_REQUEST);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Decode and get the video thumbnail and resize it for image view
     *
     * @param videoThumbnail
     */
    public void getVideoThumbnail(final ImageView videoThumbnail) {
        // Spinner in the layout: it is hidden once a bitmap is set or the attempt ends, and shown
        // only while a download is pending.
        final ProgressBar mProgressbar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Fallback key used when the model has no thumbnails. The exception below is logged, and
        // this name is then used for the cache and file lookups.
        String profileName = " ";
        try {
            ArrayList<ThumbnailsClass> thumbnailsClasses = currentPathSkillItem.instructionalVideo.thumbnails;
            profileName = thumbnailsClasses.get(0).getImageName();
            // A thumbnail with aspect ratio 20:9 (ignoring case) wins; otherwise the first entry's
            // name stays. For example, ratios [16:9, 20:9] pick the second.
            for (int i = 0; i < thumbnailsClasses.size(); i++) {
                ThumbnailsClass tClass = thumbnailsClasses.get(i);
                if (tClass.aspectRatio.equalsIgnoreCase("20:9")) {
                    profileName = tClass.getImageName();
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        videoThumbnail.setImageBitmap(null);
        // Lookup order is the memory cache, then a file named after the image, then a download.
        if (bmpImages.containsKey(profileName) == false) {
            File cacheFileProfileImage = new File(getExternalFilesDir(null), profileName);

            String state = Environment.getExternalStorageState();
            // The file sits in the app's external files directory. When external storage is not
            // mounted, or getExternalFilesDir returns null, the internal files directory is used
            // instead.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(getFilesDir(), profileName);
                }
            } else {
                cacheFileProfileImage = new File(getFilesDir(), profileName);
            }

            if (cacheFileProfileImage.exists()) {
                // Two-pass decode: the first pass reads only the image bounds, which
                // calculateInSampleSize uses with a 100 by 100 target, and the second pass decodes
                // at that sample size. For example, a sample size of 4 turns an 800 by 400 file
                // into a 200 by 100 bitmap.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                // Stored under the image name so a later call with the same name skips the disk
                // read.
                bmpImages.put(profileName, bitmap);
                videoThumbnail.setImageBitmap(bmpImages.get(profileName));
                mProgressbar.setVisibility(View.GONE);
            } else {
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                final String finalProfileName = profileName;
                // The callback ignores its bitmap argument and decodes the file at the path
                // computed above. If no file exists there, the name never enters the cache and the
                // view is left empty.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {


                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                            bmOptions.inJustDecodeBounds = false;
                            Bitmap bitmap2 = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finalProfileName, bitmap2);
                        }

                        if (bmpImages.containsKey(finalProfileName) == false) {
                            videoThumbnail.setImageBitmap(null);
                        } else {
                            videoThumbnail.setImageBitmap(bmpImages.get(finalProfileName));
                        }
                        mProgressbar.setVisibility(View.GONE);

                    }
                };

                videoThumbnail.setImageBitmap(null);
                // The listener object is passed in here, so clearing the field on the next line
                // leaves the object already passed unchanged.
                GetXMLTask task = new GetXMLTask(0, CoachSkillsAddSkillChallengeInfoActivity.this, mPrivateImageProfileListener, profileName);
                mPrivateImageProfileListener = null;

                try {
                    // The URL follows the same rule as the name: the 20:9 entry, else the first.
                    // With no thumbnails, the exception hides the spinner and returns before the
                    // spinner would be shown.
                    ArrayList<ThumbnailsClass> thumbnailsClasses = currentPathSkillItem.instructionalVideo.thumbnails;
                    String mediaUrl = thumbnailsClasses.get(0).mediaUrl;
                    for (int i = 0; i < thumbnailsClasses.size(); i++) {

                        ThumbnailsClass tClass = thumbnailsClasses.get(i);
                        if (tClass.aspectRatio.equalsIgnoreCase("20:9")) {
                            mediaUrl = tClass.mediaUrl;
                            break;
                        }
                    }
                    task.execute(mediaUrl);
                } catch (Exception ex) {
                    mProgressbar.setVisibility(View.GONE);
                    return;
                }
                // The spinner is shown while the download runs and hidden when it completes.
                mProgressbar.setVisibility(View.VISIBLE);
            }
        } else {
            videoThumbnail.setImageBitmap(bmpImages.get(profileName));
            mProgressbar.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In the condition below, && binds tighter than ||. So a gallery result only needs
        // RESULT_OK, while a CAMERA_REQUEST result must also carry a Uri to count as a video.
        super.onActivityResult(requestCode, resultCode, data);
        // A picked or recorded video (the capture result carries its Uri, the edit screen's none)
        // becomes the skill's instructional video; this screen closes with RESULT_OK once it is
        // uploaded. The edit screen's RESULT_OK, which shares CAMERA_REQUEST, closes it at once.
        if (resultCode == RESULT_OK && (requestCode == GALLERY_REQUEST || requestCode == CAMERA_REQUEST && data != null && data.getData() != null)) {
            // Uploads to the loaded skill's href with "/InstructionalVideo" appended. The listener
            // gets a string back: "OK" closes the screen, "error" (ignoring case) shows the
            // generic message, and any other text is shown as is.
            MyGlobalFunctions.saveAndCompress(new VideoDoneDownloadingListener() {
                @Override
                public void onVideoDownloaded(String result) {
                    if (result.equalsIgnoreCase("OK")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(CoachSkillsAddSkillChallengeInfoActivity.this, result.equalsIgnoreCase("error") ? getString(R.string.error_message) : result, Toast.LENGTH_SHORT).show();
                    }
                }
            }, currentPathSkillItem.href + "/InstructionalVideo", this, data.getData());
        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so the toolbar count follows the user stored at that time,
        // for example after coming back from NotificationsActivity.
        userMain = PreferencesManager.getInstance(CoachSkillsAddSkillChallengeInfoActivity.this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException npe) {
            numberOfNotifications.setText("0");
        }
    }
}
