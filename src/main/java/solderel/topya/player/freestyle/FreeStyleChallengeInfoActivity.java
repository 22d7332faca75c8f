/*
 * Shows one freestyle challenge taken from the launching Intent and lets the viewing player act on
 * it: a status panel, two team columns with profile images and video thumbnails, an upload button
 * and a send-to-judges button. onCreate fills the toolbar and team texts and starts a GetXMLTask
 * per image, each with a listener that writes the bitmap into its view. It then picks a layout
 * from the challenge's grouping, status, turn and the player's team. The blue and green cases
 * return early, the gray case goes on to an exact-status dispatch, and ended challenges go on to
 * an outcome step. A chosen video comes back through onActivityResult to
 * MyGlobalFunctions.saveAndCompress, and onVideoDownloaded handles the reported string. A deadline
 * CountDownTimer, started only for in-progress challenges, is cancelled in onDestroy.
 */
package solderel.topya.player.freestyle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

/**
 * The activity implements VideoDoneDownloadingListener so that it can be passed to
 * MyGlobalFunctions.saveAndCompress in onActivityResult; onVideoDownloaded is that interface's
 * callback.
 */
public class FreeStyleChallengeInfoActivity extends FragmentActivity implements VideoDoneDownloadingListener {


    LoadMoreItemsInTheList loadMoreItemsInTheList;
    /**
     * A scratch field reused for every image download. Each listener is assigned here, passed to a
     * new GetXMLTask, and then the field is set back to null. Nulling the field does not affect
     * the listener object already given to the task's constructor.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Deserialized from the EXTRA_CHALLENGE extra in onCreate. Click handlers and onActivityResult
     * read it later, so it must be set before they run. Most reads are wrapped in try/catch, so a
     * missing extra leaves views at their defaults instead of stopping onCreate.
     */
    private ChallengeClass currentChallenge;
    /**
     * Created once, empty, in onCreate, and configured just before each show. The
     * upload-permission error resets its title, message and neutral button every time.
     */
    private AlertDialog alertDialog;
    /**
     * Reloaded from PreferencesManager in onResume, so the notification badge and the sponsor and
     * permission checks in the upload click use the latest stored user.
     */
    private User userMain;
    private MyGlobalFunctions myGlobalFunctions;
    private File cacheFile;

    /**
     * numberOfNotifications sits inside the toolbar. btnTakeOrUploadVideo is relabelled for the
     * re-upload states in the exact-status dispatch.
     */
    private TextView numberOfNotifications, btnTakeOrUploadVideo;

    private RestApi api;
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    int maxImageHeight = 100;

    /**
     * Its visibility changes only in the two "your turn" branches of the in-progress layout, where
     * it is shown only once the player's own team has a video.
     */
    Button btnIAmReadyToSendToJudges;

    /**
     * Set only for an in-progress challenge that has a deadline. onDestroy cancels it so that
     * onTick stops writing into textViewLeft2 after the screen is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onResume() {
        // On the first launch this runs after onCreate, so the badge is set twice; on later
        // resumes it picks up a count changed elsewhere, for example after visiting
        // NotificationsActivity.
        super.onResume();

        userMain = PreferencesManager.getInstance(FreeStyleChallengeInfoActivity.this)
                .getUser();
        // The NullPointerException catch covers both a null stored user and a null
        // unreadNotifications, and shows "0" in either case.
        try {
            // Appending "" makes a CharSequence, so the setText overload that takes a string
            // resource id is not the one used.
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the challenge is read first, then views are bound, then the
        // background image tasks start, and the status dispatch runs last because it overrides the
        // visibilities and colors set before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.freestyle_fragment3_challenge_info);
        // Get the challenge from the intent
        Intent i = getIntent();
        // getSerializableExtra returns null when the extra is absent. Every later read of the
        // challenge then throws inside its own try block, and that block's fallback runs.
        currentChallenge = (ChallengeClass) i.getSerializableExtra("EXTRA_CHALLENGE");
        // A final alias of the same object, because anonymous listeners can only capture final or
        // effectively final locals.
        final ChallengeClass data = currentChallenge;

        // These views are final because the click listeners, image listeners and the countdown
        // timer below capture them.
        final LinearLayout mainLeftLayout = (LinearLayout) findViewById(R.id.mainLeftLayout);
        final ImageView imageLeftLayout = (ImageView) findViewById(R.id.imageLeftLayout);
        final ImageView imageTriangle = (ImageView) findViewById(R.id.imageTriangle);
        final TextView textViewLeft1 = (TextView) findViewById(R.id.textViewleft1);
        final TextView textViewLeft2 = (TextView) findViewById(R.id.textViewleft2);
        final TextView textViewLeft3 = (TextView) findViewById(R.id.textViewleft3);
        btnIAmReadyToSendToJudges = (Button) findViewById(R.id.button_send_to_judges);
        btnTakeOrUploadVideo = (TextView) findViewById(R.id.button_create_upload_new_video);
        final FrameLayout btnTakeOrUploadFrame = (FrameLayout) findViewById(R.id.btn_frame);

        // This client is used only by the send-to-judges button, both for its internet check and
        // for the doneChallenge request.
        api = new RestApi(this);

        // GET ADDITIONAL VIEWS
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        // The catch covers a null challenge or a null name and falls back to an empty title.
        try {
            mainTitle.setText(currentChallenge.name);
        } catch (Exception e) {
            mainTitle.setText("");
        }
        mainTitle.setAllCaps(true);

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // The user is read here as well as in onResume because the upload click handler needs it,
        // and onResume runs only after onCreate.
        userMain = PreferencesManager.getInstance(FreeStyleChallengeInfoActivity.this)
                .getUser();

        // GET ALERT INSTANCE
        alertDialog = new AlertDialog.Builder(this).create();

        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }


        // Tapping the badge itself opens the notifications screen.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FreeStyleChallengeInfoActivity.this, NotificationsActivity.class));
            }
        });
        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this activity, returning to whichever screen launched it.
                finish();
            }
        });

        // -------------------------------------------

        TextView challengeName = (TextView) findViewById(R.id.subTitleTxt);
        TextView homeTeam = (TextView) findViewById(R.id.home_team_name);
        TextView awayTeam = (TextView) findViewById(R.id.away_team_name);
        TextView homePoints = (TextView) findViewById(R.id.home_points);
        TextView awayPoints = (TextView) findViewById(R.id.away_points);
        LinearLayout linearPoints = (LinearLayout) findViewById(R.id.linear_points);
        ImageView leftTrophy = (ImageView) findViewById(R.id.left_trophy);
        ImageView rightTrophy = (ImageView) findViewById(R.id.right_trophy);
        final ImageView homeTeamVideo = (ImageView) findViewById(R.id.home_team_video);
        final ImageView awayTeamVideo = (ImageView) findViewById(R.id.away_team_video);
        final CircleImageView homeTeamImage = (CircleImageView) findViewById(R.id.profile_image_left);
        final CircleImageView awayTeamImage = (CircleImageView) findViewById(R.id.profile_image_right);

        final TextView teamMembers = (TextView) findViewById(R.id.info_text_vs);
        final TextView homeUnderVideoCopy = (TextView) findViewById(R.id.under_video_copy);
        final TextView awayUnderVideoCopy = (TextView) findViewById(R.id.under_video_right_copy);
        try {
            // A second copy of the challenge name, shown in the body under the toolbar title.
            challengeName.setText(currentChallenge.name);
        } catch (Exception e) {
            challengeName.setText("");
        }

        // If either team is missing, the exception hides both point values and their container.
        // The status branches below may hide them again.
        try {
            homePoints.setText("" + currentChallenge.homeTeam.points);
            awayPoints.setText("" + currentChallenge.awayTeam.points);
        } catch (Exception e) {
            homePoints.setVisibility(View.INVISIBLE);
            awayPoints.setVisibility(View.INVISIBLE);
            linearPoints.setVisibility(View.INVISIBLE);
        }

        try {
            // The label is built from homeTeam.teamSize on both sides; for example, teamSize 3
            // gives "3V3". If homeTeam is null the away team's size is used, and if both are null
            // the fallback is " V ".
            teamMembers.setText(currentChallenge.homeTeam.teamSize + "V" + currentChallenge.homeTeam.teamSize);
        } catch (Exception e) {
            try {
                teamMembers.setText(currentChallenge.awayTeam.teamSize + "V" + currentChallenge.awayTeam.teamSize);
            } catch (Exception e1) {
                teamMembers.setText(" V ");
            }
        }


        // The work is wrapped in the Runnable given to api.checkInternet. Inside,
        // BackgroundWorker.TaskHandler splits it into backgroundTask (the request), onComplete and
        // onError, and "Sending to Judges.." is the message passed to BackgroundWorker.run.
        btnIAmReadyToSendToJudges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(FreeStyleChallengeInfoActivity.this,
                                "Sending to Judges..",
                                new BackgroundWorker.TaskHandler() {
                                    @Override
                                    public void onError(Exception e) {
                                        // The inner try keeps a failure while building the toast
                                        // or logging from escaping the error callback; in that
                                        // case the original exception's stack trace is printed.
                                        try {
                                            e.printStackTrace();
                                            Toast.makeText(FreeStyleChallengeInfoActivity.this, e.getMessage() + "", Toast.LENGTH_LONG).show();
                                            Log.d("comp", "err");
                                        } catch (Exception e2) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        // The result object is not inspected; reaching onComplete
                                        // is treated as success, and the screen closes.
                                        finish();
                                    }

                                    @Override
                                    public Object backgroundTask() throws Exception {
                                        // MARK CHALLENGE AS DONE
                                        return api.doneChallenge(currentChallenge.getHrefId()).execute();
                                    }
                                });
                    }
                });
            }
        });

        btnTakeOrUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There are three outcomes. With no player detail or an inactive sponsor, the
                // player is sent to InviteSponsorActivity. With an active sponsor but
                // canPostVideos off, an error dialog is shown. Otherwise the video chooser opens.
                if (userMain.playerDetail != null && userMain.playerDetail.isSponsorActive()) {
                    // PERMISSION CHECK
                    if (userMain.playerDetail.canPostVideos) {
                        Intent pickIntent = new Intent();
                        pickIntent.setType("video/*");
                        pickIntent.setAction(Intent.ACTION_GET_CONTENT);

                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        String pickTitle = "Select / Take a video";
                        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeVideoIntent});
                        startActivityForResult(chooserIntent, 1);
                        // TAKE / UPLOAD VIDEO

                    } else {
                        // setButton on the reused dialog replaces any previous neutral button, so
                        // repeated taps do not stack handlers.
                        alertDialog.setTitle("Error");
                        alertDialog.setMessage("Your parent has turned off permission for you to upload videos");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }
                } else {
                    // Reached when playerDetail is null or the sponsor is not active; the
                    // permission flag is not checked in that case.
                    startActivity(new Intent(FreeStyleChallengeInfoActivity.this, InviteSponsorActivity.class));
                }
            }
        });

        // Each image follows the same four steps: resolve an image name, build a listener, create
        // a GetXMLTask with that name, then execute it with the URL. Each risky step has its own
        // try, so a missing team or video skips only that image. " " is the name used when
        // getImageName throws.
        String profileName3 = " ";
        try {
            profileName3 = currentChallenge.homeTeam.getImageName();
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                // A null bitmap leaves whatever the layout shows in the home profile view.
                if (bitmap != null) {
                    try {
                        homeTeamImage.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }
                }
            }
        };
        // The task is created before the URL is read. If reading teamImageUrl throws, execute is
        // never called and this listener never fires.
        GetXMLTask task5 = new GetXMLTask(this, mPrivateImageProfileListener, profileName3, 100, true);
        mPrivateImageProfileListener = null;

        try {
            // If homeTeam is null the exception is swallowed and the home profile image stays at
            // its layout default.
            task5.execute(currentChallenge.homeTeam.teamImageUrl);
        } catch (Exception e) {

        }


        // The same image sequence as the home profile, for the away team's picture.
        String profileName4 = " ";
        try {
            profileName4 = currentChallenge.awayTeam.getImageName();
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                if (bitmap != null) {
                    try {
                        awayTeamImage.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }
                }
            }
        };
        // The away-team profile task, built from the listener just assigned; the field is cleared
        // right after.
        GetXMLTask task4 = new GetXMLTask(this, mPrivateImageProfileListener, profileName4, 100, true);
        mPrivateImageProfileListener = null;

        try {
            task4.execute(currentChallenge.awayTeam.teamImageUrl);
        } catch (Exception e) {

        }


        // A single try covers all four calls. A null awayTeam stops the block before anything is
        // set, while a null homeTeam leaves the away name and label set. The green branch later
        // compares awayUnderVideoCopy's text, so it depends on the lbl_challenger label being set
        // here.
        try {
            awayTeam.setText(currentChallenge.awayTeam.teamName);
            awayUnderVideoCopy.setText(R.string.lbl_challenger);
            homeTeam.setText(currentChallenge.homeTeam.teamName);
            homeUnderVideoCopy.setText(R.string.lbl_creator);
        } catch (Exception e) {

        }

        String profileName = " ";
        try {
            // Uses the last entry of the thumbnails list: with three thumbnails, size() - 1 = 2.
            // An empty list gives index -1, which throws, and the name stays " ".
            profileName = currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size() - 1).getImageName();
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                if (bitmap != null) {
                    try {
                        homeTeamVideo.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }
                }
            }
        };
        GetXMLTask task1 = new GetXMLTask(this, mPrivateImageProfileListener, profileName, 100, true);
        mPrivateImageProfileListener = null;

        try {
            // The URL comes from the same last-thumbnail index as the name above, so the name and
            // the image refer to the same entry.
            task1.execute(currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size() - 1).mediaUrl);
        } catch (Exception e) {

        }


        String profileName1 = " ";
        try {
            // The same last-thumbnail lookup as for the home video, on the away team's video.
            profileName1 = currentChallenge.awayTeam.video.thumbnails.get(currentChallenge.awayTeam.video.thumbnails.size() - 1).getImageName();
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                if (bitmap != null) {
                    try {
                        awayTeamVideo.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }
                }
            }
        };
        GetXMLTask task2 = new GetXMLTask(this, mPrivateImageProfileListener, profileName1, 100, true);
        mPrivateImageProfileListener = null;

        try {
            // If the away team has no video yet, this throws and the away thumbnail is left
            // without a downloaded image.
            task2.execute(currentChallenge.awayTeam.video.thumbnails.get(currentChallenge.awayTeam.video.thumbnails.size() - 1).mediaUrl);
        } catch (Exception e) {

        }

        homeTeamVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    i.setDataAndType(Uri.parse(currentChallenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                    startActivity(i);
                } catch (Exception e) {

                }

            }
        });

        // Clears the away thumbnail's image at this point; any bitmap set afterwards by task2's
        // listener replaces the cleared one.
        awayTeamVideo.setImageBitmap(null);
        // Mirrors the home video click, using the away team's first videoMedia URL.
        awayTeamVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    i.setDataAndType(Uri.parse(currentChallenge.awayTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                    startActivity(i);
                } catch (Exception e) {

                }


            }
        });

        // ended challenges skip the status handling and go straight to the outcome
        boolean challengeEnded = false;

        // The first dispatch uses substring matching (contains). Pending grouping with
        // ReadyForChallenger gives blue and returns. A non-Pending grouping with InProgress or
        // ReadyForChallenger gives green and returns. Any status containing Ended gives orange and
        // marks the challenge ended. Everything else gives gray. A null grouping or status throws,
        // and the catch returns with the layout defaults.
        try {
            // The order of the tests decides ReadyForChallenger. With grouping "Pending" it lands
            // here (blue); with a grouping that lacks Pending it falls to the green case.
            if (data.grouping.contains("Pending") && data.status.contains("ReadyForChallenger")) {
                // blue layout
                mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
                imageTriangle.setImageResource(R.drawable.triangle_blue);
                imageLeftLayout.setImageResource(R.drawable.icon_member_blue);
                textViewLeft1.setTextColor(getResources().getColor(R.color.blue_dark));
                btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                textViewLeft1.setText("Pending" + "\n" + "Waiting for Challenger");
                textViewLeft2.setVisibility(View.INVISIBLE);
                textViewLeft3.setVisibility(View.GONE);
                homePoints.setVisibility(View.INVISIBLE);
                awayPoints.setVisibility(View.INVISIBLE);
                linearPoints.setVisibility(View.INVISIBLE);
                homeUnderVideoCopy.setTextColor(getResources().getColor(R.color.blue_dark));
                awayUnderVideoCopy.setVisibility(View.GONE);
                // Returning here skips both the exact-status dispatch and the outcome step.
                return;

            } else if (!data.grouping.contains("Pending") && (data.status.contains("InProgress") || data.status.contains("ReadyForChallenger"))) {
                //green layout
                mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.green_light));
                imageLeftLayout.setImageResource(R.drawable.icon_runner_green);
                imageTriangle.setImageResource(R.drawable.triangle_light_green);
                textViewLeft1.setTextColor(getResources().getColor(R.color.green_dark));
                textViewLeft2.setTextColor(getResources().getColor(R.color.green_dark));
                textViewLeft3.setTextColor(getResources().getColor(R.color.green_dark));
                homePoints.setVisibility(View.INVISIBLE);
                awayPoints.setVisibility(View.INVISIBLE);
                linearPoints.setVisibility(View.INVISIBLE);

                // This is true only when the label set earlier from R.string.lbl_challenger reads
                // exactly "Challenger". Otherwise, including when the team-name block threw before
                // setting it, the left trophy is shown instead.
                if (awayUnderVideoCopy.getText().toString().equals("Challenger")) {
                    leftTrophy.setVisibility(View.INVISIBLE);
                    rightTrophy.setVisibility(View.VISIBLE);
                } else {
                    leftTrophy.setVisibility(View.VISIBLE);
                    rightTrophy.setVisibility(View.INVISIBLE);
                }
                try {
                    // There are four cases. An away player on the AwayTeam turn, or a home player
                    // on the HomeTeam turn, gets the dark-green "your turn" panel with the upload
                    // frame. An away player when it is not their turn sees the home team's name.
                    // Every remaining case, including a home player waiting, sees the away team's
                    // name. A null playerOnTeam or turn falls to the catch, which blanks the
                    // texts.
                    if (data.playerOnTeam.equalsIgnoreCase("Away") && data.turn.equalsIgnoreCase("AwayTeam")) {


                        mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.green_dark));
                        imageTriangle.setImageResource(R.drawable.triangle_green);
                        imageLeftLayout.setImageResource(R.drawable.icon_clock_green);

                        textViewLeft1.setTextColor(getResources().getColor(R.color.white));
                        textViewLeft2.setTextColor(getResources().getColor(R.color.white));
                        textViewLeft3.setTextColor(getResources().getColor(R.color.white));

                        btnTakeOrUploadFrame.setVisibility(View.VISIBLE);
                        // ADD VIDEO
                        if (currentChallenge.awayTeam.video != null) {
                            // SHOW ONLY IF VIDEO IS UPLOADED
                            btnIAmReadyToSendToJudges.setVisibility(View.VISIBLE);
                        } else {
                            btnIAmReadyToSendToJudges.setVisibility(View.INVISIBLE);
                        }

                        textViewLeft1.setText(R.string.lbl_you_have);
                        textViewLeft2.setVisibility(View.VISIBLE);
                        textViewLeft3.setVisibility(View.VISIBLE);
                        // The formatted text names the opponent: for an away player, that is the
                        // home team.
                        textViewLeft3.setText(String.format(getString(R.string.lbl_left_to_top), data.homeTeam.teamName));

                    } else if (data.playerOnTeam.equalsIgnoreCase("Home") && data.turn.equalsIgnoreCase("HomeTeam")) {

                        mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.green_dark));
                        imageTriangle.setImageResource(R.drawable.triangle_green);
                        imageLeftLayout.setImageResource(R.drawable.icon_clock_green);

                        textViewLeft1.setTextColor(getResources().getColor(R.color.white));
                        textViewLeft2.setTextColor(getResources().getColor(R.color.white));
                        textViewLeft3.setTextColor(getResources().getColor(R.color.white));

                        btnTakeOrUploadFrame.setVisibility(View.VISIBLE);
                        // ADD VIDEO
                        if (currentChallenge.homeTeam.video != null) {
                            // SHOW ONLY IF VIDEO IS UPLOADED
                            btnIAmReadyToSendToJudges.setVisibility(View.VISIBLE);
                        } else {
                            btnIAmReadyToSendToJudges.setVisibility(View.INVISIBLE);
                        }

                        textViewLeft1.setText(R.string.lbl_you_have);
                        textViewLeft2.setVisibility(View.VISIBLE);
                        textViewLeft3.setVisibility(View.VISIBLE);
                        textViewLeft3.setText(String.format(getString(R.string.lbl_left_to_top, data.awayTeam.teamName)));

                    } else if (data.playerOnTeam.equalsIgnoreCase("Away")) {
                        // An away player waiting on the home team sees the home team's name in the
                        // lbl_team_has text, and the upload frame is hidden.
                        textViewLeft1.setText(String.format(getString(R.string.lbl_team_has), data.homeTeam.teamName));
                        textViewLeft2.setVisibility(View.VISIBLE);
                        textViewLeft3.setVisibility(View.VISIBLE);
                        textViewLeft3.setText(R.string.lbl_left_to_top_you);

                        btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);

                    } else {
                        // Covers a home player when it is not HomeTeam's turn, and any
                        // playerOnTeam value other than Home or Away.
                        textViewLeft1.setText(String.format(getString(R.string.lbl_team_has), data.awayTeam.teamName));
                        textViewLeft2.setVisibility(View.VISIBLE);
                        textViewLeft3.setVisibility(View.VISIBLE);
                        btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                        textViewLeft3.setText(R.string.lbl_left_to_top_you);
                    }
                } catch (Exception e) {
                    // The fallback keeps textViewLeft2 visible so the countdown below still has
                    // somewhere to show.
                    textViewLeft1.setText("");
                    textViewLeft2.setVisibility(View.VISIBLE);
                    textViewLeft3.setVisibility(View.VISIBLE);
                    textViewLeft3.setText("");
                }
                try {
                    // A null deadline or any parsing or calculation error shows "0:0:0" instead of
                    // a running countdown.
                    if (data.deadline != null) {
                        // The deadline string is expected in this pattern, with two
                        // fractional-second digits; MyGlobalFunctions.calculateTimeLeftInMils
                        // turns it into the remaining milliseconds.
                        SimpleDateFormat mSimpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS");
                        long millis = MyGlobalFunctions.calculateTimeLeftInMils(data.deadline, mSimpleDateFormatTime);
                        // The timer ticks every 1000 ms and is stored in the field so that
                        // onDestroy can cancel it.
                        countDownTimer = new CountDownTimer(millis, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                Calendar cal = Calendar.getInstance();
                                // Hours come from the total duration, while minutes and seconds
                                // come from a UTC calendar set to the remaining millis. For
                                // example, 90061000 ms gives 25 hours, minute 1 and second 1,
                                // shown as "25:1:1" with no zero padding.
                                cal.setTimeInMillis(millisUntilFinished);
                                // Using UTC keeps minute and second equal to the duration's own
                                // values; a zone with a non-whole-hour offset would otherwise
                                // shift the minutes.
                                cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                                long hoursPom = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                                textViewLeft2.setText((int) hoursPom + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND));
                            }

                            @Override
                            public void onFinish() {
                                // The display is left at "0:0:0" when the deadline passes while
                                // the screen is open.
                                textViewLeft2.setText("0:0:0");
                            }
                        }.start();

                    } else {
                        textViewLeft2.setText("0:0:0");
                    }
                } catch (Exception e) {
                    textViewLeft2.setText("0:0:0");
                }
                // The green case ends here, so neither the exact-status dispatch nor the outcome
                // step runs for it.
                return;
            } else if (data.status.contains("Ended")) {
                //orange layout
                mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.orange_medium));
                imageTriangle.setImageResource(R.drawable.triangle_orange_light);
                imageLeftLayout.setImageResource(R.drawable.icon_scale_orange);

                textViewLeft1.setTextColor(getResources().getColor(R.color.orange_dark));
                btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                leftTrophy.setImageResource(R.drawable.icon_small_trophy_orange);
                rightTrophy.setImageResource(R.drawable.icon_small_trophy_orange);

                try {
                    if (currentChallenge.homeTeam.points > currentChallenge.awayTeam.points) {
                        leftTrophy.setVisibility(View.VISIBLE);
                        rightTrophy.setVisibility(View.INVISIBLE);
                    } else if (currentChallenge.homeTeam.points < currentChallenge.awayTeam.points) {
                        leftTrophy.setVisibility(View.INVISIBLE);
                        rightTrophy.setVisibility(View.VISIBLE);
                    } else {
                        leftTrophy.setVisibility(View.VISIBLE);
                        rightTrophy.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    leftTrophy.setVisibility(View.VISIBLE);
                    rightTrophy.setVisibility(View.VISIBLE);
                }
                homeUnderVideoCopy.setTextColor(getResources().getColor(R.color.orange_dark));
                awayUnderVideoCopy.setTextColor(getResources().getColor(R.color.orange_dark));

                // This text is set for every ended challenge; the outcome step below replaces it
                // for a win or a non-draw outcome and leaves it for a Draw.
                textViewLeft1.setText(R.string.lbl_challenge_was_draw);
                textViewLeft2.setVisibility(View.INVISIBLE);
                textViewLeft3.setVisibility(View.GONE);
                // Setting this flag makes the code skip the exact-status dispatch and go straight
                // to the outcome step.
                challengeEnded = true;

            } else {
                //gray layout
                mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                imageTriangle.setImageResource(R.drawable.triangle_gray);
                imageLeftLayout.setImageResource(R.drawable.pending_challenge);
                textViewLeft1.setTextColor(getResources().getColor(R.color.white));
                btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                textViewLeft1.setText("Pending" + "\n" + "Waiting for Challenger");
                textViewLeft2.setVisibility(View.INVISIBLE);
                textViewLeft3.setVisibility(View.GONE);
                homePoints.setVisibility(View.INVISIBLE);
                awayPoints.setVisibility(View.INVISIBLE);
                linearPoints.setVisibility(View.INVISIBLE);
            }


        } catch (Exception e) {
            // Any exception in the first dispatch stops onCreate here, leaving the views as far as
            // they had been set.
            e.printStackTrace();
            return;
        }


        // Only the gray fallback reaches this point with challengeEnded false, because the blue
        // and green cases return. Matching here is exact and case-insensitive, unlike the
        // substring tests above. Statuses not listed keep the gray panel, and every path returns,
        // so the outcome step runs only for ended challenges.
        if (!challengeEnded) {
            try {
                // ReadyToBeJudged keeps both video columns and recolors their labels blue.
                if (data.status.equalsIgnoreCase("ReadyToBeJudged")) {
                    //blue layout
                    textViewLeft1.setText("Pending" + "\n" + "Waiting to be Judged");
                    mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
                    imageTriangle.setImageResource(R.drawable.triangle_blue);
                    imageLeftLayout.setImageResource(R.drawable.icon_pending_judged);
                    textViewLeft1.setTextColor(getResources().getColor(R.color.blue_dark));
                    btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                    homeUnderVideoCopy.setTextColor(getResources().getColor(R.color.blue_dark));
                    awayUnderVideoCopy.setTextColor(getResources().getColor(R.color.blue_dark));
                } else if (data.status.equalsIgnoreCase("PendingRefereeApproval")) {
                    //blue layout
                    textViewLeft1.setText("This challenge is currently" + "\n" + " being reviewed for approval");
                    // PendingRefereeApproval swaps the two-video container for a single approval
                    // container. That container shows the player's own team video: the away team's
                    // when playerOnTeam is Away, and the home team's otherwise or when
                    // playerOnTeam is null.
                    mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
                    imageTriangle.setImageResource(R.drawable.triangle_blue);
                    imageLeftLayout.setImageResource(R.drawable.icon_satelete);
                    textViewLeft1.setTextColor(getResources().getColor(R.color.blue_dark));

                    LinearLayout twoVideosContainer = (LinearLayout) findViewById(R.id.two_videos_container);
                    twoVideosContainer.setVisibility(View.GONE);
                    LinearLayout aprovalLayoutContainer = (LinearLayout) findViewById(R.id.aproval_layout_container);
                    aprovalLayoutContainer.setVisibility(View.VISIBLE);
                    // Final so that both the download listener and the click listener below can
                    // capture it.
                    final ImageView videoThumbnail = (ImageView) findViewById(R.id.imageTumbnail);
                    TextView vsText = (TextView) findViewById(R.id.info_text);
                    String videoName = " ";

                    try {
                        if (data.playerOnTeam != null) {
                            if (data.playerOnTeam.equalsIgnoreCase("Away")) {
                                videoName = currentChallenge.awayTeam.video.thumbnails.get(currentChallenge.awayTeam.video.thumbnails.size() - 1).getImageName();
                            } else {
                                videoName = currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size() - 1).getImageName();
                            }
                        } else {
                            videoName = currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size() - 1).getImageName();
                        }
                    } catch (Exception e) {
                        Log.e("Exception ", e.toString());
                    }

                    // Unlike the earlier listeners, this one sets the bitmap exactly as delivered,
                    // with no null check.
                    mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                        @Override
                        public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                            videoThumbnail.setImageBitmap(bitmap);
                        }
                    };
                    // The image name and URL for this task are chosen by the same playerOnTeam
                    // rule as the name above.
                    GetXMLTask task3 = new GetXMLTask(this, mPrivateImageProfileListener, videoName, 100, true);
                    mPrivateImageProfileListener = null;

                    try {
                        if (data.playerOnTeam != null) {
                            if (data.playerOnTeam.equalsIgnoreCase("Away")) {
                                task3.execute(currentChallenge.awayTeam.video.thumbnails.get(currentChallenge.awayTeam.video.thumbnails.size() - 1).mediaUrl);
                            } else {
                                task3.execute(currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size() - 1).mediaUrl);
                            }
                        } else {
                            task3.execute(currentChallenge.homeTeam.video.thumbnails.get(currentChallenge.homeTeam.video.thumbnails.size() - 1).mediaUrl);
                        }

                    } catch (Exception e) {

                    }

                    videoThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Plays the same team's first videoMedia URL that the thumbnail was
                            // taken from; failures are ignored.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            try {
                                if (data.playerOnTeam != null)
                                    if (data.playerOnTeam.equalsIgnoreCase("Away")) {
                                        i.setDataAndType(Uri.parse(currentChallenge.awayTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                                    } else {
                                        i.setDataAndType(Uri.parse(currentChallenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                                    }
                                else
                                    i.setDataAndType(Uri.parse(currentChallenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                                startActivity(i);
                            } catch (Exception e) {

                            }
                        }
                    });
                    try {
                        // Built from the home team's size on both sides; for example, teamSize 2
                        // gives "2 vs 2".
                        vsText.setText(currentChallenge.homeTeam.teamSize + " vs " + currentChallenge.homeTeam.teamSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The approval container has its own name and description views, separate from
                    // the subtitle filled earlier.
                    TextView challengeName2 = (TextView) findViewById(R.id.txtDescription);
                    try {
                        challengeName2.setText(currentChallenge.name);
                    } catch (Exception e) {

                    }

                    TextView challengeDesc = (TextView) findViewById(R.id.txtDescription2);
                    try {
                        challengeDesc.setText(currentChallenge.description);
                    } catch (Exception e) {

                    }

                    btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                } else if (data.status.equalsIgnoreCase("OpenForVoting")) {
                    //blue layout
                    textViewLeft1.setText(R.string.lbl_pending_waiting_for_comm_vote);
                    mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
                    imageTriangle.setImageResource(R.drawable.triangle_blue);
                    imageLeftLayout.setImageResource(R.drawable.pending_comunity);
                    textViewLeft1.setTextColor(getResources().getColor(R.color.blue_dark));
                    btnTakeOrUploadFrame.setVisibility(View.INVISIBLE);
                    homeUnderVideoCopy.setTextColor(getResources().getColor(R.color.blue_dark));
                    awayUnderVideoCopy.setTextColor(getResources().getColor(R.color.blue_dark));
                } else if (data.status.equalsIgnoreCase("Unknown")) {
                    //gray layout
                    textViewLeft1.setText(R.string.lbl_pending_not_submitted);
                    // Unknown shows the something-went-wrong notice, hides both column labels and
                    // brings back the upload frame with a re-upload label. Tapping it still goes
                    // through the sponsor and permission checks.
                    mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    imageTriangle.setImageResource(R.drawable.triangle_gray);
                    imageLeftLayout.setImageResource(R.drawable.pending_challenge);
                    textViewLeft1.setTextColor(getResources().getColor(R.color.white));


                    TextView smthWentWrong = (TextView) findViewById(R.id.something_went_wrong);
                    smthWentWrong.setVisibility(View.VISIBLE);
                    homeUnderVideoCopy.setVisibility(View.GONE);
                    awayUnderVideoCopy.setVisibility(View.GONE);

                    // SHOW ADD VIDEO BUTTON
                    btnTakeOrUploadFrame.setVisibility(View.VISIBLE);
                    btnTakeOrUploadVideo.setText(R.string.lbl_reupload_video);
                } else if (data.status.equalsIgnoreCase("RefereeDenied")) {
                    //red layout
                    textViewLeft1.setText(R.string.lbl_declined_by_judge);
                    textViewLeft1.setTextColor(getResources().getColor(R.color.white));
                    mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    imageTriangle.setImageResource(R.drawable.triangle_red);
                    imageLeftLayout.setImageResource(R.drawable.pending_delete);
                    btnTakeOrUploadFrame.setVisibility(View.VISIBLE);
                    btnTakeOrUploadVideo.setText("Re-Upload Video.");

                }
            } catch (Exception e) {
                // Any failure in this dispatch simply ends onCreate.
                return;
            }
            return;
        }

        try {

            // && binds tighter than ||, so this reads as (Home player and HomeTeamWon) or (Away
            // player and AwayTeamWon), compared case-insensitively. For example, "away" with
            // "AwayTeamWon" counts as a win.
            if (data.playerOnTeam.equalsIgnoreCase("Home") && data.outcome.equalsIgnoreCase("HomeTeamWon") ||
                    data.playerOnTeam.equalsIgnoreCase("Away") && data.outcome.equalsIgnoreCase("AwayTeamWon")) {

                mainLeftLayout.setBackgroundColor(getResources().getColor(R.color.orange_dark));
                imageTriangle.setImageResource(R.drawable.triangle_orange_dark);
                imageLeftLayout.setImageResource(R.drawable.icon_trophy_orange);
                textViewLeft1.setTextColor(getResources().getColor(R.color.white));
                textViewLeft1.setText(R.string.lbl_congrats_you_won_challenge);
            } else if (data.outcome.equalsIgnoreCase("Draw")) {

            } else {
                // The loss path swaps in the runner icon and sets the lost-challenge text. A null
                // playerOnTeam or outcome throws into the empty catch, leaving the ended styling
                // untouched.
                imageLeftLayout.setImageResource(R.drawable.icon_runner_orange);
                if (data.playerOnTeam.equalsIgnoreCase("Away") && data.outcome.equalsIgnoreCase("AwayTeamwon")) {
                    textViewLeft1.setText(R.string.lbl_lost_challenge);
                } else {
                    textViewLeft1.setText(R.string.lbl_lost_challenge);
                }
            }
        } catch (Exception e) {

        }


    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before super.onDestroy so that no further onTick writes to views
        // of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the chooser from the upload button, is handled, and only with
        // RESULT_OK; a cancelled pick does nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // The upload target is the challenge's playerChallengeHref with "/Respond"
                // appended. The activity is passed both as the first argument and as the listener
                // argument.
                MyGlobalFunctions.saveAndCompress(this, currentChallenge.playerChallengeHref + "/Respond", this, selectedImageUri);
            }
        }
    }

    @Override
    public void onVideoDownloaded(String VideoName) {// refresh data on FreeStyleFragmentThree
        // "OK" (any case) refreshes FreeStyleFragmentThree when an instance exists and closes this
        // screen. "error" shows the generic error string, and any other value is shown as the
        // toast text.
        if (VideoName.equalsIgnoreCase("OK")) {
            // The instance check skips the refresh when the fragment is not currently available,
            // and finish still runs.
            if (FreeStyleFragmentThree.getInstance() != null) {
                FreeStyleFragmentThree.getInstance().refreshRecyclerView("Loading...");
            }
            finish();
        } else if (VideoName.equalsIgnoreCase("error")) {
            Toast.makeText(this, "" + getString(R.string.error_message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "" + VideoName, Toast.LENGTH_SHORT).show();
        }
    }
}
