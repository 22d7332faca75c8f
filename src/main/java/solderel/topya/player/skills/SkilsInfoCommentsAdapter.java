/*
 * Binds one skill record to a RecyclerView as a header at position 0 followed by one row per coach
 * comment. getItemCount and getItemViewType shape the list, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it from the shared data field. The header's badge is
 * kept in the bmpImages map by image name and read from a stored file or downloaded with
 * GetXMLTask. Once a badge is stored, the header is rebound so the map branch shows it. Clicks on
 * any holder go to the listener set through SetOnItemClickListener, and onActivityResult runs only
 * when the hosting screen calls it.
 */
package solderel.topya.player.skills;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.PlayerSkillModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.VideoDoneDownloadingListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class SkilsInfoCommentsAdapter extends RecyclerView.Adapter<SkilsInfoCommentsAdapter.ViewHolder> {
    /**
     * These three codes have the same values as Activity's result codes, so onActivityResult can
     * compare them directly with the resultCode it receives.
     */
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_FIRST_USER = 1;
    public static final int RESULT_OK = -1;
    private static final int TYPE_HEADER = 0; // Declaring Variable to Understand which View is being worked on
    // IF the view under inflation and population is header or Item
    private static final int TYPE_ITEM = 1;
    /**
     * Decoded badge bitmaps keyed by image name, shared by every header bind and by the download
     * callback; a name found here skips the file and network path entirely.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    LinearLayout.LayoutParams param;
    LinearLayout.LayoutParams param2;
    private File cacheFile;
    /**
     * Skill record behind the whole list: the header reads skill and status, rows read
     * comments.items, and onActivityResult reads href.
     */
    PlayerSkillModel data;
    private MyGlobalFunctions myGlobalFunctions;
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private ImageDoneDownloadingListener mCoachImageListener;
    private boolean isFromStore = false;
    private AlertDialog alertDialog;
    private User userMain;
    private RestApi api;
    Context context;
    int random;
    String kid;

    Activity activity;

    /**
     * The activity backs the REST client, the stored user lookup, the dialog and finishing after
     * an upload; the context backs resources, storage folders and starting the video viewer.
     */
    public SkilsInfoCommentsAdapter(Activity activity, Context context, PlayerSkillModel skill, String kid1) {
        data = skill;
        kid =  kid1;
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
        this.activity = activity;

        api = new RestApi(this.activity);
        userMain = PreferencesManager.getInstance(activity).getUser();

        alertDialog = new AlertDialog.Builder(activity).create();
    }

    @Override
    public SkilsInfoCommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//This method returns the holder object associated with the layout (cards)
        ViewHolder vhPreSales = null;

        // viewType comes from getItemViewType, so only the two known types occur; any other value
        // throws instead of returning a null holder.
        if (viewType == TYPE_ITEM) {
            View vPreSales = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_skills_comments_row, parent, false);
            vhPreSales = new VHItem(vPreSales);
        }  else if (viewType == TYPE_HEADER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.skills_info_activity2, parent, false);
            vhPreSales = new VHHeader(v1);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return vhPreSales;
    }
    /**
     * Only stores the flag; binding as shown here does not read it.
     */
    public void isFromStore(boolean isFromStore) {
        this.isFromStore = isFromStore;
    }

    // Sets the listener notified when an item is clicked
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {//Fills the header or the comment row for the given position
        // Position 0 is the header and every later position is a comment row, so row n shows
        // comment n - 1.
        if (holder instanceof VHItem) {
            //coach avatar
            if(data.skill.createdBy!=null ) {
                // A new avatar load starts on every row bind, and its listener sets the returned
                // bitmap on this holder's avatar view.
                GetXMLTask task1 = new GetXMLTask(context, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        ((VHItem) holder).virtualCoachAvatar.setImageBitmap(bitmap);
                    }
                }, "UserVirtualCoachImage", 200, true);
                // An exception while starting the task is only printed, so the rest of the row
                // still binds.
                try {
                    task1.execute(data.skill.createdBy.avatarURL);
                }catch (Exception em){em.printStackTrace();}
                ((VHItem) holder).virtualCoachAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d("coachImage", "coachImage pressed");
                    }
                });
            }else{
                ((VHItem) holder).virtualCoachAvatar.setVisibility(View.INVISIBLE);
            }
            // Position 1 maps to items[0] because the header takes position 0; a missing comments
            // list or index ends in the catch and leaves the text empty, while a null message
            // becomes the text "null" through the string concatenation.
            try {
                ((VHItem) holder).txtMessage.setText(""+data.comments.items.get(position-1).message);
            }
            catch (Exception e){((VHItem) holder).txtMessage.setText("");}

            //coach_name_txt_view
            try {
                ((VHItem) holder).coach_name_txt_view.setText(data.skill.createdBy.firstName + " " + data.skill.createdBy.lastName);
            }
            catch (Exception e){((VHItem) holder).coach_name_txt_view.setText("");}

        } else if (holder instanceof VHHeader) {
            // A null skill throws here and the catch shows an empty name instead of failing the
            // bind.
            try {
                ((VHHeader) holder).txtName.setText(data.skill.name);
            }
            catch (Exception e){((VHHeader) holder).txtName.setText("");}


            try {
                // Two status codes get localized labels and any other status is shown as sent; a
                // null status throws in equalsIgnoreCase and the catch leaves the field empty.
                if(data.status.equalsIgnoreCase("MakingProgress")) {
                    ((VHHeader) holder).txtStatus.setText(R.string.lbl_try_again);
                }else if(data.status.equalsIgnoreCase("NotStarted")) {
                    ((VHHeader) holder).txtStatus.setText(R.string.lbl_not_started);
                }else
                {
                    ((VHHeader) holder).txtStatus.setText(data.status);
                }
            }
            catch (Exception e){((VHHeader) holder).txtStatus.setText("");}


            // Points are inserted into the lbl_points_count format string; a null skill or a
            // format error leaves the field empty.
            try {
                ((VHHeader) holder).txtPoints.setText(String.format(context.getString(R.string.lbl_points_count),data.skill.points));
            }
            catch (Exception e){((VHHeader) holder).txtPoints.setText("");}

            ((VHHeader) holder).txtDescription.setVisibility(View.GONE);

            //coach avatar
            if(data.skill.createdBy!=null ) {
                ((VHHeader) holder).coachImage.setImageBitmap(null);
                // The header is cleared first so a recycled header does not show the previous
                // avatar while the new one loads.
                GetXMLTask task1 = new GetXMLTask(context, new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        ((VHHeader) holder).coachImage.setImageBitmap(bitmap);
                    }
                }, "UserVirtualCoachImage", 200, true);
                try {
                    task1.execute(data.skill.createdBy.avatarURL);
                }catch (Exception em){em.printStackTrace();}
                ((VHHeader) holder).coachImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.d("coachImage", "coachImage pressed");
                    }
                });
            }else{
                ((VHHeader) holder).coachImage.setVisibility(View.INVISIBLE);
            }

            // Shows the comment total from the record, not the size of the item list; any failure
            // shows 0.
            try {
                ((VHHeader) holder).txtCoachComments.setText(""+data.comments.count);
            }
            catch (Exception e){((VHHeader) holder).txtCoachComments.setText("0");}

            // If getImageName throws, this one-space placeholder becomes both the cache key and
            // the file name below.
            String imageNameDefault = " ";
            try {
                imageNameDefault = data.skill.getImageName();
            }
            catch (Exception e){ Log.e("Exception ", e.toString());}

            // highlight ball and points
            if("Accomplished".equals(data.status) || "Submitted".equals(data.status))
            {
                ((VHHeader) holder).ballImage.setImageResource(R.drawable.leaderboard_ball_red);
                ((VHHeader) holder).txtPoints.setTextColor(context.getResources().getColor(R.color.red_dark));
            }


            // Final copy so the anonymous listener can read it. Above it, "Accomplished" and
            // "Submitted" turn the ball and points red; putting the constant first in equals means
            // a null status skips that branch.
            final String imageName = imageNameDefault;

            // show status
            if("NotStarted".equals(data.status))
            {
                // "NotStarted" badges are drawn in greyscale, while "Submitted" and
                // "MakingProgress" fade the badge, ball and points to 30 percent opacity.
                ColorMatrix matrix = new ColorMatrix();
                // Saturation 0 removes all colour; a value of 1 would leave the image unchanged.
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                ((VHHeader) holder).image.setColorFilter(filter);
            }else if ("Submitted".equals(data.status) || "MakingProgress".equals(data.status)){
                ((VHHeader) holder).image.setAlpha(.3f);
                ((VHHeader) holder).ballImage.setAlpha(.3f);
                ((VHHeader) holder).txtPoints.setAlpha(.3f);
            }




            ((VHHeader) holder).image.setImageBitmap(null); // reset the bitmap

            // Cache miss: the badge is read from a stored file if one exists, otherwise it is
            // downloaded.
            if (!bmpImages.containsKey(imageName)) {//If the hashmap doesn't contain the image --> get it and save it for later use
                File cacheFileBadgeImage = new File(context.getExternalFilesDir(null), imageName);
                String state = Environment.getExternalStorageState();

                // The app-specific external folder is used only when external storage is mounted;
                // otherwise the internal files folder holds the badge.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // getExternalFilesDir can still return null while storage is mounted, so that
                    // case also falls back to internal storage.
                    if (context.getExternalFilesDir(null) == null) {
                        cacheFileBadgeImage = new File(context.getFilesDir(), imageName);
                    }
                } else {
                    cacheFileBadgeImage = new File(context.getFilesDir(), imageName);
                }

                if (cacheFileBadgeImage.exists()) { // Check if the file is found in the storage
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // The first decode reads only the image size into bmOptions and returns no
                    // bitmap.
                    bmOptions.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(cacheFileBadgeImage.getAbsolutePath(), bmOptions);

                    // The sample size is computed from those bounds for a 100 by 100 target, so a
                    // large badge is decoded at reduced resolution on the second pass.
                    bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap myIcon = BitmapFactory.decodeFile(cacheFileBadgeImage.getAbsolutePath(), bmOptions);
                    bmpImages.put(imageName, myIcon);

                    // notifyItemChanged is posted, not called, because this code runs inside
                    // onBindViewHolder; RecyclerView rejects change notifications during layout.
                    // The later rebind takes the map branch, which sets the image, hides the
                    // progress bar and sets the play icon.
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(position);
                        }
                    });


                } else {
                    /// download the image

                    final File finalCacheFileBadgeImage = cacheFileBadgeImage;
                    final String finalImageName = imageName;

                    // Runs when the download task reports back and reads the file at the same path
                    // this bind computed, decoding it the same two-pass way.
                    mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                        @Override
                        public void onImageDownloaded(int imagePosition, boolean isItDownloaded, Bitmap bitmapImage, String tmpImageName) {

                            if (finalCacheFileBadgeImage.exists()) { // Check if the file is found in the storage
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                Bitmap bitmap = BitmapFactory.decodeFile(finalCacheFileBadgeImage.getAbsolutePath(), bmOptions);

                                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                                bmOptions.inJustDecodeBounds = false;
                                Bitmap myIcon = BitmapFactory.decodeFile(finalCacheFileBadgeImage.getAbsolutePath(), bmOptions);
                                bmpImages.put(finalImageName, myIcon);
                            }
                            // A badge that is still not in the map clears the image; otherwise the
                            // header is rebound so the map branch displays it.
                            if (!bmpImages.containsKey(finalImageName)) {
                                ((VHHeader) holder).image.setImageBitmap(null);
                            } else {
                                // A direct call here, since the callback runs after binding has
                                // finished.
                                notifyItemChanged(position);
                            }
                        }
                    };
                    ((VHHeader) holder).image.setImageBitmap(null); // reset the bitmap

                    // The task keeps its own reference to the listener, so clearing the field on
                    // the next line does not stop the callback.
                    GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, imageName);
                    mPrivateImageProfileListener = null;

                    try {
                        // A failure to start the download is ignored, and the progress bar below
                        // is shown either way.
                        task.execute(data.skill.badgeUrl);
                    } catch (Exception e) {
                    }


                    ((VHHeader) holder).mProgressbar.setVisibility(View.VISIBLE); //-- show progress bar

                }
            } else { //If the hashmap already contains the image
                ((VHHeader) holder).image.setImageBitmap(bmpImages.get(imageName)); // get the bitmap from the hashmap
                ((VHHeader) holder).mProgressbar.setVisibility(View.GONE);
                // Play Icon
                try {
                    // The play icon is visible only when the instructional video has at least one
                    // media entry; a missing video object throws and leaves the icon as it was.
                    if (!(data.skill.instructionalVideo.videoMedia == null || data.skill.instructionalVideo.videoMedia.isEmpty())) {
                        ((VHHeader) holder).playIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((VHHeader) holder).playIcon.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                }

            }

            ((VHHeader) holder).image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The badge opens the instructional video in any app that handles video
                    // through ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    try {
                        // Uses the second-to-last media entry; with fewer than two entries the
                        // lookup throws and nothing is opened.
                        i.setDataAndType(Uri.parse(data.skill.instructionalVideo.videoMedia.get(data.skill.instructionalVideo.videoMedia.size() - 2).mediaUrl), "video/*");
                    } catch (Exception e) {
                        // Returns so that no activity is started without a video address.
                        return;
                    }
                    context.startActivity(i);

                }
            });

            // The upload button is always hidden in this list.
            try {
                // Button TakeOrUploadVideo
                ((VHHeader) holder).buttonTakeOrUploadVideo.setVisibility(View.GONE);

            }
            catch (Exception e)
            {
                e.getLocalizedMessage();
            }
        }
    }



    /**
     * Handles only request code 1 with a success result and ignores every other result; the
     * parameter named data hides the field of the same name.
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == SkilsInfoCommentsAdapter.RESULT_OK) {
            final Uri selectedImageUri = data.getData();

            // The helper reports a status string: "OK" sets the success result and closes the
            // activity, "error" shows the generic error message, and any other string is shown as
            // is. The skill's href comes from this.data, not from the intent.
            MyGlobalFunctions.saveAndCompress(new VideoDoneDownloadingListener() {
                @Override
                public void onVideoDownloaded(String VideoName) {
                    if (VideoName.equalsIgnoreCase("OK")) {
                        activity.setResult(SkilsInfoCommentsAdapter.RESULT_OK);
                        activity.finish();
                    } else if (VideoName.equalsIgnoreCase("error")) {
                        Toast.makeText(activity, "" + activity.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "" + VideoName, Toast.LENGTH_SHORT).show();
                    }
                }
            }, this.data.href, activity, selectedImageUri);
        }
    }

    //Returns the number of comments plus one for the header
    @Override
    public int getItemCount() {
        // For example, three comments give four positions; a missing comments list throws and
        // leaves only the header.
        try {
            return data.comments.items.size()+1;
        }
        catch (Exception e){ return 1; }

    }

    // Return the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position))
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    /**
     * Only the first position is the header, so every list has at most one.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Finds the header views once per inflated header so that binding only sets their content.
     */
    class VHHeader extends ViewHolder {
        TextView txtName;
        TextView txtStatus;
        TextView txtPoints;
        public CircleImageView coachImage;
        public TextView txtCoachComments;

        public ImageView ballImage;
        TextView txtDescription;

        public ImageView image;
        public ImageView playIcon;
        public ProgressBar mProgressbar;
        public TextView buttonTakeOrUploadVideo;

        public VHHeader(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
            txtPoints = (TextView) itemView.findViewById(R.id.txtPoints);
            ballImage= (ImageView) itemView.findViewById(R.id.ball);

            coachImage = (CircleImageView) itemView.findViewById(R.id.coach_avatar);
            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            txtCoachComments  =  (TextView) itemView.findViewById(R.id.txtCoachComments);
            mProgressbar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            image = (ImageView)itemView.findViewById(R.id.image);
            playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
            buttonTakeOrUploadVideo = (TextView) itemView.findViewById(R.id.buttonTakeOrUploadVideo);
        }
    }


    /**
     * Finds the avatar, message and name views of a comment row.
     */
    class VHItem extends ViewHolder {
        public CircleImageView virtualCoachAvatar;
        public TextView txtMessage;
        public TextView coach_name_txt_view;

        public VHItem(View itemView) {
            super(itemView);
            virtualCoachAvatar =  (CircleImageView)itemView.findViewById(R.id.virtualCoachAvatar);
            txtMessage =  (TextView)itemView.findViewById(R.id.txtMessage);
            coach_name_txt_view =  (TextView)itemView.findViewById(R.id.coach_name_txt_view);

            itemView.setOnClickListener(this);

        }
    }


    /**
     * Base holder that registers itself as the click handler of its whole item view, so header and
     * rows report clicks the same way.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The listener is optional; the position passed is 0 for the header and comment index
            // plus one for a row.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
