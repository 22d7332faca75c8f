/*
 * Backs a two-row RecyclerView for one skill of one player. Position 0 shows the player's
 * submitted video on top and the skill's instructional video below it. Position 1 shows the skill
 * details: status, points, coach avatar, badge, and the quiz or upload buttons. Both rows bind
 * from the single PlayerSkillModel given to the constructor, and all three image slots share the
 * bmpImages map: a bind that misses checks for a cached file or starts a GetXMLTask download, and
 * either way fills the map and calls notifyItemChanged so a second bind draws the bitmap. The quiz
 * and upload buttons start activities for result with request codes 10 and 1, so the hosting
 * activity must forward its onActivityResult to this adapter's method of that name.
 */
package solderel.topya.player.skills;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.PlayerSkillModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.ThumbnailsClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.InviteSponsorActivity;
import solderel.topya.player.quiz.TakeTheQuizActivity;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class SkilsInfo2Adapter extends RecyclerView.Adapter<SkilsInfo2Adapter.ViewHolder>
{
    private static final int TYPE_FOOTER = 0; //  used to recognize in the onCreateViewHolder which layout to choose.
    private static final int TYPE_ITEM = 1;   //  same
    /**
     * When set through isFromStore, the upload button is hidden and the flag is passed to the
     * comments screen as the "store" extra.
     */
    private boolean isFromStore = false;

    // Global variables
    private ImageDoneDownloadingListener mCoachImageListener;
    private File cacheFile;


    /**
     * The one skill record both rows are built from. onActivityResult reaches it as this.data
     * because its own parameter of the same name hides it.
     */
    PlayerSkillModel data;
    /**
     * Player name used in the top row title; when null the title uses the "my video" label
     * instead. Also passed to the comments screen as EXTRA_KID.
     */
    String kid;
    /**
     * Used for strings, file directories and starting activities. onActivityResult casts it to
     * Activity for request code 10, so it must be an Activity there.
     */
    Context context;
    /**
     * Set through SetOnItemClickListener and read by ViewHolder.onClick; while null, row clicks do
     * nothing.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Scratch slot for the download callback being built. Each of the three download paths assigns
     * it, hands it to a GetXMLTask, then sets it back to null, so it only holds a value during
     * that hand-off.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private MyGlobalFunctions myGlobalFunctions;
    Activity activity;

    /**
     * In-memory bitmap cache shared by the badge, the instructional thumbnail and the
     * submitted-video thumbnail, keyed by image name. Entries are only added, never removed, and a
     * key whose value is null still counts as cached.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();

    LinearLayout.LayoutParams param;
    LinearLayout.LayoutParams param2;

    int random;


    private RestApi api;


    /**
     * Read once in the constructor; the upload button checks its playerDetail, so later changes to
     * the stored user are not seen here.
     */
    private User userMain;
    /**
     * One dialog shared by the quiz-retake and upload-permission messages; each use sets title,
     * message and the neutral button again before show.
     */
    private AlertDialog alertDialog;


    /**
     * Same values as Activity.RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER, so the platform's
     * resultCode can be compared directly.
     */
    public final static   int RESULT_OK =-1;
    public final static   int RESULT_CANCELED = 0;
    public final static   int RESULT_FIRST_USER = 1;

    // Constructor
    public SkilsInfo2Adapter(Activity activity, Context context, PlayerSkillModel data, String kid) {
        this.data = data;
        this.kid = kid;
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
        this.activity = activity;
        api = new RestApi(activity);
        userMain =   PreferencesManager.getInstance(activity).getUser();

        alertDialog = new AlertDialog.Builder(activity).create();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType comes from getItemViewType, so position 0 inflates the video row and position 1
        // the skill-details layout.
        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.skills_info_activity2_row, parent, false);

            return new VHItem(v);

        } else if (viewType == TYPE_FOOTER) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.skills_info_activity2, parent, false);

            return new VHFooter(v);

        }
        // Reached only for a viewType other than 0 or 1, which getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * Call before the rows bind: the flag is read while binding the details row and when its coach
     * avatar is clicked.
     */
    public void isFromStore(boolean t){
        isFromStore = t;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    // Here we assign the skill details to the UI Components
    public void onBindViewHolder(final SkilsInfo2Adapter.ViewHolder holder, final int position) {
        // Both flags start false and stay false when status is null, because the exception is
        // swallowed. isItSubmitted is true for Submitted or Accomplished in any letter case; for
        // example "accomplished" sets both flags.
        boolean isItSubmitted = false;
        boolean isItAccomplished = false;
        try {
            isItSubmitted = data.status.equalsIgnoreCase("Submitted") || data.status.equalsIgnoreCase("Accomplished");
            isItAccomplished = data.status.equalsIgnoreCase("Accomplished");
        } catch (Exception ex) {
        }

        // Position 0 gets a VHItem and is filled by setVHItemHolder; position 1 gets a VHFooter
        // and is filled inline below.
        if (holder instanceof VHItem) {
            setVHItemHolder(holder, position, isItSubmitted);
        } else if (holder instanceof SkilsInfo2Adapter.VHFooter) {
            // Each text field is set inside its own try, so a missing skill or status only blanks
            // that one field.
            try {
                ((VHFooter) holder).txtName.setText(data.skill.name);
            } catch (Exception e) {
                ((VHFooter) holder).txtName.setText("");

            }
            try {
                // MakingProgress shows the try-again label and NotStarted its own label. Any other
                // status, such as Submitted, is shown as the raw server string.
                if (data.status.equalsIgnoreCase("MakingProgress")) {
                    ((VHFooter) holder).txtStatus.setText(R.string.lbl_try_again);

                } else if (data.status.equalsIgnoreCase("NotStarted")) {
                    ((VHFooter) holder).txtStatus.setText(R.string.lbl_not_started);

                } else
                    ((VHFooter) holder).txtStatus.setText(data.status);

            } catch (Exception e) {
                ((VHFooter) holder).txtStatus.setText("");

            }
            // Formats skill.points into the lbl_points_count string; a null skill leaves the field
            // empty.
            try {
                ((VHFooter) holder).txtPoints.setText(String.format(context.getString(R.string.lbl_points_count),data.skill.points));
            } catch (Exception e) {
                ((VHFooter) holder).txtPoints.setText("");

            }

            try {
                ((VHFooter) holder).txtDescription.setText(data.skill.description);
            } catch (Exception e) {
                ((VHFooter) holder).txtDescription.setText("");

            }
            // With no creator the avatar is hidden and gets no click handler. Otherwise the old
            // bitmap is cleared first, so a rebind doesn't show the previous image while the
            // download runs.
            if (data.skill.createdBy != null) {
                ((VHFooter) holder).coachImage.setImageBitmap(null);

                // Sets whatever bitmap the task delivers without checking isItDownloaded, so a
                // failed download can leave a null bitmap.
                mCoachImageListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {

                        ((VHFooter) holder).coachImage.setImageBitmap(bitmap);
                    }
                };
                // Avatar downloads bypass bmpImages, so each bind of this row starts a new task
                // for the creator's avatarURL.
                GetXMLTask task = new GetXMLTask(context, mCoachImageListener, "UserVirtualCoachImage", 200, true);
                try {
                    task.execute(data.skill.createdBy.avatarURL);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((VHFooter) holder).coachImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the comments screen with info 2, the store flag, the whole skill
                        // record and the player name.
                        Intent i = new Intent(context, SkillsInfoCommentsActivity.class);

                        i.putExtra("info", 2);
                        i.putExtra("store", isFromStore);

                        // If putting the record fails, an empty PlayerSkillModel and a null coach
                        // array are sent instead, so the screen still opens.
                        try {

                            i.putExtra("item", data);

                        } catch (Exception ex) {

                            i.putExtra("item", new PlayerSkillModel());
                            i.putExtra("coach", (Parcelable[]) null);


                        }
                        i.putExtra("EXTRA_KID", kid);
                        context.startActivity(i);

                        Log.d("coachImage", "coachImage pressed");
                    }
                });

            } else {
                Log.d("coachImage", "coachImage null");
                ((VHFooter) holder).coachImage.setVisibility(View.INVISIBLE);
            }
            // Shows the comment count, or 0 when comments is missing.
            try {
                ((VHFooter) holder).txtCoachComments.setText("" + data.comments.count);
            } catch (Exception e) {
                ((VHFooter) holder).txtCoachComments.setText("0");

            }

            // Badge image name, also used as the bmpImages key and the cache file name; it stays a
            // single space if getImageName throws.
            String profileName = " ";
            try {
                profileName = data.skill.getImageName();


            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }
            // These checks use case-sensitive equals and are null-safe, unlike the
            // equalsIgnoreCase calls above, so "accomplished" in lower case gets none of these
            // styles.
            if("Accomplished".equals(data.status) || "Submitted".equals(data.status)) {
                ((VHFooter) holder).ballImage.setImageResource(R.drawable.leaderboard_ball_red);
                ((VHFooter) holder).txtPoints.setTextColor(context.getResources().getColor(R.color.red_dark));
            }

            // NotStarted draws the badge in grey by setting saturation to 0. Submitted and
            // MakingProgress fade badge, ball and points to 30% opacity, so Submitted gets both
            // the red ball and the fade.
            if("NotStarted".equals(data.status)){
                ColorMatrix matrix = new   ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter   filter         =   new   ColorMatrixColorFilter(matrix);
                ((VHFooter) holder).image.setColorFilter(filter);
            }else if("Submitted".equals(data.status) || "MakingProgress".equals(data.status)){
                ((VHFooter) holder).image.setAlpha(0.3f);
                ((VHFooter) holder).ballImage.setAlpha(0.3f);
                ((VHFooter) holder).txtPoints.setAlpha(0.3f);
            }


            ((VHFooter) holder).image.setImageBitmap(null);

            // Miss path: look for the badge file on disk, else download it. Only the hit path
            // below draws the badge, hides the spinner and sets the play icon, which is why every
            // miss path ends in notifyItemChanged.
            if (!bmpImages.containsKey(profileName)) {

                // Prefers the app's external files dir. When getExternalFilesDir returns null or
                // storage isn't mounted, the internal files dir is used. The download callback
                // later reads this same path.
                File cacheFileBadgeImage=new File(context.getExternalFilesDir(null), profileName);
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media

                    if(context.getExternalFilesDir(null) == null){
                        cacheFileBadgeImage = new File(context.getFilesDir(), profileName);
                    }

                } else {
                    // Load another directory, probably local memory
                    cacheFileBadgeImage = new File(context.getFilesDir(), profileName);

                }



                if (cacheFileBadgeImage.exists()) {

                    // Two-pass decode. The first pass with inJustDecodeBounds only reads the image
                    // size into bmOptions. calculateInSampleSize then gets a 100 by 100 target,
                    // and the second pass decodes with the resulting sample size.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFileBadgeImage.getAbsolutePath(), bmOptions);

                    bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                    bmOptions.inJustDecodeBounds = false;

                    Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileBadgeImage.getAbsolutePath(), bmOptions);


                    // decodeFile returns null for a file it cannot decode; that null is stored
                    // anyway, and the key then counts as cached.
                    bmpImages.put(profileName, decodedBitmap);

                    // The rebind is posted, not called directly, because this runs inside
                    // onBindViewHolder. The later rebind finds the key and takes the cache-hit
                    // branch.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                           SkilsInfo2Adapter.this.notifyItemChanged(position);
                        }
                    });
                } else {
                    // Final copies for the callback, which reads the cache file itself and ignores
                    // its position and bitmap arguments.
                    final String finalBadgeName = profileName;
                    final File finalCacheFileBadgeImage = cacheFileBadgeImage;
                    mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                        @Override
                        public void onImageDownloaded(int position2, boolean isItDownloaded, Bitmap bitmap, String imgName) {


                            // Decodes the same way as the disk-hit path. If the file still doesn't
                            // exist the map is unchanged, the image is cleared and the progress
                            // bar stays visible.
                            if (finalCacheFileBadgeImage.exists()) {

                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(finalCacheFileBadgeImage.getAbsolutePath(), bmOptions);

                                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                                bmOptions.inJustDecodeBounds = false;

                                Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileBadgeImage.getAbsolutePath(), bmOptions);


                                bmpImages.put(finalBadgeName, decodedBitmap);
                            }


                            // This runs from the task callback, not during binding, so
                            // notifyItemChanged is called directly here.
                            if (!bmpImages.containsKey(finalBadgeName))
                                ((VHFooter) holder).image.setImageBitmap(null);
                            else
                                notifyItemChanged(position);

                        }


                    };


                    ((VHFooter) holder).image.setImageBitmap(null);

                    // The task keeps its own reference to the listener, so clearing the field on
                    // the next line does not affect the callback.
                    GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                    mPrivateImageProfileListener = null;
                    try {
                        // Downloads skill.badgeUrl. A failure to start is ignored, and the
                        // progress bar shown below then stays up.
                        task.execute(data.skill.badgeUrl);
                    } catch (Exception ex) {
                    }
                    ((VHFooter) holder).mProgressbar.setVisibility(View.VISIBLE);
                }

            } else {

                ((VHFooter) holder).image.setImageBitmap(bmpImages.get(profileName));
                ((VHFooter) holder).mProgressbar.setVisibility(View.GONE);
                try {
                    // The play icon shows only when the instructional video has at least one media
                    // entry. It is set only on the cache-hit bind.
                    if (data.skill.instructionalVideo.videoMedia == null || data.skill.instructionalVideo.videoMedia.isEmpty()){
                        ((VHFooter) holder).playIcon.setVisibility(View.INVISIBLE);
                    } else {
                        ((VHFooter) holder).playIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }
            }
            ((VHFooter) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    try {


                        // Plays the second-to-last entry of videoMedia: with 4 entries that is
                        // index 2. With one entry the index is -1, which throws, and nothing is
                        // opened.
                        i.setDataAndType(Uri.parse(data.skill.instructionalVideo.videoMedia.get(data.skill.instructionalVideo.videoMedia.size() - 2).mediaUrl), "video/*");
                    } catch (Exception ex) {
                        return;
                    }
                    context.startActivity(i);
                }

            });
            try {
                // Quiz skills show the quiz button and hide both upload controls. Other types, or
                // a null skillType through the catch, hide the quiz button and show the take-video
                // image.
                if (data.skill.skillType.equalsIgnoreCase("Quiz")) {
                    ((VHFooter) holder).buttonTakeQuiz.setVisibility(View.VISIBLE);
                    ((VHFooter) holder).buttonTakeOrUploadVideo.setVisibility(View.GONE);
                    ((VHFooter) holder).imageTakeVideo.setVisibility(View.GONE);
                    ((VHFooter) holder).buttonTakeQuiz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retake flag is kept per skill id. Playing either video in the
                            // top row clears it, so after a second failed quiz the player must
                            // play a video before the quiz opens again. An allowed quiz starts
                            // with request code 10.
                            if(!PreferencesManager.getInstance(context).isQuizSeccondRetakeFail(data.getSkillId()))
                                activity.startActivityForResult(new Intent(context, TakeTheQuizActivity.class).putExtra("quizData", data).putExtra("name", data.skill.name).putExtra("quizHref", ""+data.href),10);
                            else {
                                alertDialog.setTitle("We're Sorry");
                                alertDialog.setMessage("You didn't pass the exam last time. Because this was the second time you didn't successfully pass the exam, you mast watch the video again before you can take the exam again.");

                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                alertDialog.show();
                            }
                        }
                    });

                    // An accomplished quiz hides the quiz button after its listener is set.
                    if (isItAccomplished)
                        ((VHFooter) holder).buttonTakeQuiz.setVisibility(View.GONE);
                } else {
                    ((VHFooter) holder).buttonTakeQuiz.setVisibility(View.GONE);
                    ((VHFooter) holder).imageTakeVideo.setVisibility(View.VISIBLE);

                }
            } catch (Exception ex) {
                ((VHFooter) holder).buttonTakeQuiz.setVisibility(View.GONE);
                ((VHFooter) holder).imageTakeVideo.setVisibility(View.VISIBLE);

            }

            try {
                // In the store view the upload button is hidden. Otherwise it is hidden when
                // accomplished, kept invisible but taking space for Sponsor or Coach roles, and
                // shown for any other role.
                if (isFromStore == false) {
                    if (isItAccomplished) {
                        ((VHFooter) holder).buttonTakeOrUploadVideo.setVisibility(View.GONE);
                    } else
                    {
                        // Sponsor is compared case-sensitively while Coach ignores case, so a role
                        // of "sponsor" still sees the button.
                        if (!PreferencesManager.getInstance(context).getUserRole().equals("Sponsor")
                                && !PreferencesManager.getInstance(context).getUserRole().equalsIgnoreCase("Coach")) {
                            try {
                                // MissingDependency disables and relabels the button. A null
                                // availability is caught, and the button keeps its current state.
                                if (data.availability.equalsIgnoreCase("MissingDependency")){
                                    ((VHFooter) holder).buttonTakeOrUploadVideo.setEnabled(false);
                                    ((VHFooter) holder).buttonTakeOrUploadVideo.setText("Prerequisite Required");
                                }

                            }catch (Exception ex){}

                            ((VHFooter) holder).buttonTakeOrUploadVideo.setVisibility(View.VISIBLE);
                        } else {
                            ((VHFooter) holder).buttonTakeOrUploadVideo.setVisibility(View.INVISIBLE);
                        }

                        ((VHFooter) holder).buttonTakeOrUploadVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A player with no playerDetail or no active sponsor goes to the
                                // invite-sponsor screen. Otherwise canPostVideos decides between
                                // the video chooser and the permission dialog.
                                if(userMain.playerDetail != null && (userMain.playerDetail.isSponsorActive() ))
                                {
                                    if(userMain.playerDetail.canPostVideos){

                                        // The chooser offers pickers for video content plus camera
                                        // capture as an extra initial entry. Its result comes back
                                        // to onActivityResult with request code 1.
                                        Intent pickIntent = new Intent();
                                        pickIntent.setType("video/*");
                                        pickIntent.setAction(android.content.Intent.ACTION_GET_CONTENT);

                                        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

                                        String pickTitle = "Select / Take a video";
                                        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

                                        // Add the camera options.
                                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takeVideoIntent});

                                        activity.startActivityForResult(chooserIntent, 1);
                                    }else {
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
                                }else {

                                    Intent in = new Intent(activity, InviteSponsorActivity.class);
                                    activity.startActivity(in);

                                }

                            }
                        });
                    }
                } else {
                    ((VHFooter) holder).buttonTakeOrUploadVideo.setVisibility(View.GONE);
                }


            }catch (Exception ex) {
                // A failure anywhere in the upload-button setup ends this part of the binding
                // without any visible effect.
                ex.getLocalizedMessage();

            }


        }
    }




    /**
     * Fills the video row. The top section shows the player's submitted video when isItSubmitted,
     * and the bottom section shows the instructional video. Both thumbnails go through the same
     * map, disk and download steps as the badge, each under its own key.
     */
    public void setVHItemHolder(final ViewHolder holder, final int position, boolean isItSubmitted)
    {


        // Without a submission the top section is hidden and none of its image work runs.
        if (isItSubmitted) {



            ((VHItem) holder).topLayout.setVisibility(View.VISIBLE);

           if(kid!= null){
            ((VHItem) holder).txtTitle2.setText(String.format(context.getString(R.string.lbl_persons_video),kid));
           }else {
               ((VHItem) holder).txtTitle2.setText(R.string.lbl_my_video);
           }

            // Picks the thumbnail name: the first entry by default, replaced by the first entry
            // whose aspectRatio is 16:9 in any case. For ratios [4:3, 16:9, 16:9] index 1 is
            // chosen. An empty or null list keeps the single-space name.
            String profileName = " ";
            try {
                ArrayList<ThumbnailsClass> thumbnailsClasses = data.video.thumbnails;

                profileName = thumbnailsClasses.get(0).getImageName();
                for (int i=0;i<thumbnailsClasses.size();i++){
                    if(thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")){
                        profileName = thumbnailsClasses.get(i).getImageName();
                        break;
                    }
                }

            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }

            ((VHItem) holder).image2.setImageBitmap(null);

            // Same lookup order as the badge: map, then cache file, then download with a rebind
            // once the file exists.
            if (!bmpImages.containsKey(profileName)) {

                File cacheFileProfileImage=new File(context.getExternalFilesDir(null), profileName);
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    if(context.getExternalFilesDir(null) == null){
                        cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                    }

                } else {
                    // Load another directory, probably local memory
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);

                }



                if (cacheFileProfileImage.exists()) {



                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                    bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                    bmOptions.inJustDecodeBounds = false;

                    Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);


                    bmpImages.put(profileName, decodedBitmap);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            SkilsInfo2Adapter.this.notifyItemChanged(position);
                        }
                    });

                } else {
                    Log.e("Image   asd", profileName + "//  " + position);
                    final String finaProfileImageName = profileName;
                    final File finalCacheFileProfileImage = cacheFileProfileImage;
                    mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                        @Override
                        public void onImageDownloaded(int position2, boolean isItDownloaded, Bitmap bitmap, String imgName) {


                            if (finalCacheFileProfileImage.exists()) {
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                                bmOptions.inJustDecodeBounds = false;

                                Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                                bmpImages.put(finaProfileImageName, decodedBitmap);
                            }


                            if (!bmpImages.containsKey(finaProfileImageName))
                                ((VHItem) holder).image2.setImageBitmap(null);
                            else
                                notifyItemChanged(position);

                        }


                    };


                    ((VHItem) holder).image2.setImageBitmap(null);

                    // The download URL is chosen by the same 16:9 rule as the name above, so URL
                    // and file name come from the same thumbnail entry.
                    GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                    mPrivateImageProfileListener = null;
                    try {
                        ArrayList<ThumbnailsClass> thumbnailsClasses = data.video.thumbnails;

                        String mediaUrl = thumbnailsClasses.get(0).mediaUrl;
                        for (int i=0;i<thumbnailsClasses.size();i++){
                            if(thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")){
                                mediaUrl = thumbnailsClasses.get(i).mediaUrl;
                                break;
                            }
                        }

                        task.execute(mediaUrl);
                    } catch (Exception ex) {
                    }
                    ((VHItem) holder).mProgressbar.setVisibility(View.VISIBLE);
                }

            } else {
                ((VHItem) holder).image2.setImageBitmap(bmpImages.get(profileName));
                ((VHItem) holder).mProgressbar.setVisibility(View.GONE);

            }
            ((VHItem) holder).image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    String medIUrl = "";
                    try {

                        // Plays the middle entry of the submitted video's media list: size 4 gives
                        // index 2, size 1 gives index 0. An empty or missing list throws and leads
                        // to an intent with an empty URI, which is still started.
                        i.setDataAndType(Uri.parse(data.video.videoMedia.get(data.video.videoMedia.size()/2).mediaUrl), "video/*");
                    } catch (Exception ex) {
                        i.setDataAndType(Uri.parse(medIUrl), "video/*");
                    }
                    context.startActivity(i);
                    // Playing a video clears the per-skill retake flag that blocks the quiz
                    // button.
                    PreferencesManager.getInstance(context).setQuizSeccondRetakeFail(data.getSkillId(),false);

                }
            });

        }else{
            ((VHItem) holder).topLayout.setVisibility(View.GONE);
        }

        // The bottom section always binds, whatever the submission state.
        try {
            ((VHItem) holder).txtTitle.setText(data.skill.name);
        } catch (Exception e) {
            ((VHItem) holder).txtTitle.setText("");

        }

        // Same 16:9 thumbnail choice as the top section, applied to the instructional video.
        String profileName = " ";
        try {
            ArrayList<ThumbnailsClass> thumbnailsClasses = data.skill.instructionalVideo.thumbnails;

            profileName = thumbnailsClasses.get(0).getImageName();
            for (int i=0;i<thumbnailsClasses.size();i++){
                if(thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")){
                    profileName = thumbnailsClasses.get(i).getImageName();
                    break;
                }
            }

        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }


        ((VHItem) holder).image.setImageBitmap(null);

        if (!bmpImages.containsKey(profileName)) {

            File cacheFileProfileImage=new File(context.getExternalFilesDir(null), profileName);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                if(context.getExternalFilesDir(null) == null){
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }

            } else {
                // Load another directory, probably local memory
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);

            }



            if (cacheFileProfileImage.exists()) {

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                bmOptions.inJustDecodeBounds = false;

                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);


                bmpImages.put(profileName, decodedBitmap);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        SkilsInfo2Adapter.this.notifyItemChanged(position);
                    }
                });

            } else {
                Log.e("Image   asd", profileName + "//  " + position);
                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position2, boolean isItDownloaded, Bitmap bitmap, String imgName) {


                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                            bmOptions.inJustDecodeBounds = false;

                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, decodedBitmap);
                        }


                        if (!bmpImages.containsKey(finaProfileImageName))
                            ((VHItem) holder).image.setImageBitmap(null);
                        else
                            notifyItemChanged(position);

                    }


                };


                ((VHItem) holder).image.setImageBitmap(null);

                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                mPrivateImageProfileListener = null;
                try {
                    ArrayList<ThumbnailsClass> thumbnailsClasses = data.skill.instructionalVideo.thumbnails;

                    String mediaUrl = thumbnailsClasses.get(0).mediaUrl;
                    for (int i=0;i<thumbnailsClasses.size();i++){
                        if(thumbnailsClasses.get(i).aspectRatio.equalsIgnoreCase("16:9")){
                            mediaUrl = thumbnailsClasses.get(i).mediaUrl;
                            break;
                        }
                    }

                    task.execute(mediaUrl);
                } catch (Exception ex) {
                }
                ((VHItem) holder).mProgressbar.setVisibility(View.VISIBLE);
            }

        } else {
            ((VHItem) holder).image.setImageBitmap(bmpImages.get(profileName));
            ((VHItem) holder).mProgressbar.setVisibility(View.GONE);
            try {

                if (data.skill.instructionalVideo.videoMedia == null || data.skill.instructionalVideo.videoMedia.isEmpty()){
                    ((VHItem) holder).playIcon.setVisibility(View.INVISIBLE);
                } else {
                    ((VHItem) holder).playIcon.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
            }
        }
        ((VHItem) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                String medIUrl = "";
                try {

                    // Same second-to-last index as the details-row image. On failure it uses an
                    // empty URI and still starts the viewer, where the details row returns
                    // instead.
                    i.setDataAndType(Uri.parse(data.skill.instructionalVideo.videoMedia.get(data.skill.instructionalVideo.videoMedia.size() - 2).mediaUrl), "video/*");
                } catch (Exception ex) {
                    i.setDataAndType(Uri.parse(medIUrl), "video/*");
                }
                context.startActivity(i);
                PreferencesManager.getInstance(context).setQuizSeccondRetakeFail(data.getSkillId(), false);
            }
        });

        // Final visibility overrides: no instructional video hides the bottom section, and no
        // submitted video hides the top section even when the status says submitted.
        if( data.skill.instructionalVideo == null || data.skill.instructionalVideo.videoMedia == null){
            ((VHItem) holder).bottomLayout.setVisibility(View.GONE);
        }

        if( data.video == null){
            ((VHItem) holder).topLayout.setVisibility(View.GONE);
        }



    }





    /**
     * Not an override: the host activity must call this from its own onActivityResult. Request
     * code 1 is the video chooser and code 10 is the quiz.
     */
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        if(requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                // Hands the picked video URI and the skill's href to saveAndCompress. The callback
                // gets "OK" on success, "error" for a generic failure, or any other text as a
                // message to show.
                MyGlobalFunctions.saveAndCompress(new VideoDoneDownloadingListener() {
                    @Override
                    public void onVideoDownloaded(String VideoName) {
                        if (VideoName.equalsIgnoreCase("OK")) {
                            //update view
                            activity.setResult(activity.RESULT_OK);
                            activity. finish();

                        } else if (VideoName.equalsIgnoreCase("error")) {


                            Toast.makeText(activity, "" + activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(activity, "" + VideoName, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, this.data.href, activity, selectedImageUri);

            }

        } else if(requestCode == 10) {
            // A passed quiz finishes the host through context, which this cast requires to be the
            // Activity.
            if (resultCode == RESULT_OK) {
                ((Activity)context).setResult(RESULT_OK);
                ((Activity)context).finish();
            }
        }
    }


    @Override
    public int getItemCount() {
        return 2; // 2 its called as many times as the footer can be viewed (one time) + 1 which is the position of the item into the list

    }

    @Override
    public int getItemViewType(int position) {
        // Position 1, the last of the two, is the details row; position 0 is the video row.
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        // With getItemCount fixed at 2, this is true only for position 1.
        return position == getItemCount()-1;
    }


    ///// ITEM
    class VHItem extends SkilsInfo2Adapter.ViewHolder {
        TextView txtTitle;
        public ImageView image;
        public ImageView playIcon;
        public ProgressBar mProgressbar;

        TextView txtTitle2;
        public ImageView image2;
        public ProgressBar mProgressbar2;



        ///TOP Views
        public FrameLayout topLayout;
        public FrameLayout bottomLayout;

        public VHItem(View itemView) {
            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            image = (ImageView) itemView.findViewById(R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            txtTitle2 = (TextView) itemView.findViewById(R.id.txtTitle2);
            image2 = (ImageView) itemView.findViewById(R.id.image2);
            mProgressbar2 = (ProgressBar) itemView.findViewById(R.id.progressBar2);


            ///TOP Views
            topLayout = (FrameLayout) itemView.findViewById(R.id.topLayout2);
            // topLayout holds the view with id topLayout2 and bottomLayout the view with id
            // topLayout; the binding code shows and hides them by these field names.
            bottomLayout = (FrameLayout) itemView.findViewById(R.id.topLayout);


            // Repeats the registration done in the base constructor; either way clicks reach
            // ViewHolder.onClick.
            itemView.setOnClickListener(this);
        }



    }

    ///// FOOTER

    class VHFooter extends SkilsInfo2Adapter.ViewHolder {
        TextView txtName;
        TextView txtStatus;
        TextView txtPoints;

        public CircleImageView coachImage;
        public ImageView ballImage;

        TextView txtDescription;
        public TextView txtCoachComments;


        public ProgressBar mProgressbar;
        public ImageView image;
        public ImageView playIcon;

        public TextView buttonTakeOrUploadVideo;
        public TextView buttonTakeQuiz;
        public ImageView imageTakeVideo;

        public VHFooter(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtPoints = (TextView) itemView.findViewById(R.id.txtPoints);
            ballImage = (ImageView) itemView.findViewById(R.id.ball);

            // The cast requires the coach_avatar view in the layout to be a CircleImageView.
            coachImage = (CircleImageView) itemView.findViewById(R.id.coach_avatar);

            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            txtCoachComments = (TextView) itemView.findViewById(R.id.txtCoachComments);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            image = (ImageView) itemView.findViewById(R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            buttonTakeOrUploadVideo = (TextView) itemView.findViewById(R.id.buttonTakeOrUploadVideo);
            buttonTakeQuiz = (TextView) itemView.findViewById(R.id.buttonTakeQuiz);
            imageTakeVideo = (ImageView) itemView.findViewById(R.id.imageTakeVideo);

        }
    }

    /**
     * Base holder for both rows. A click anywhere on the row reports the adapter position to the
     * listener set through SetOnItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an update is
            // pending; that value is passed on unchanged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());

            }
        }

    }


}
