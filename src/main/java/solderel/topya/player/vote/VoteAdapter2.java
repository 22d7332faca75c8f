/*
 * Shows a list of vote rows, one per item of a VoteModel, each with a skill name, a video
 * thumbnail and either a vote button or the item's share of the votes. Binding a row first looks
 * up the middle thumbnail's name in the in-memory bitmap map, then in a cached file on disk, and
 * only then starts a download. A download or disk hit calls notifyItemChanged, so the row is bound
 * again and takes the in-memory branch. The vote button sends a request off the main thread and
 * reports success through the ImageDoneDownloadingListener given to the constructor. Tapping the
 * thumbnail opens the video through an ACTION_VIEW intent.
 */
package solderel.topya.player.vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.SkillClass;
import solderel.topya.Model.VoteModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class VoteAdapter2
        extends RecyclerView.Adapter<VoteAdapter2.ViewHolder> {

    /**
     * Read at every bind for items, canVote and totalVotes; it is never replaced after
     * construction.
     */
    private VoteModel voteHeaders;
    private Context context;
    private int mPreviousPosition = 0;
    /**
     * Decoded thumbnails keyed by image name. A key that is present makes the bind show the bitmap
     * directly instead of reading disk or downloading.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    /**
     * Holds the per-row download callback only until it is passed to the download task.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    LoadMoreItemsInTheList loadMoreItemsInTheList;
    ImageDoneDownloadingListener imageDoneDownloadingListener;

    // Provide a reference to the type of views you're using
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;
        public ImageView imageVideo;
        public ImageView playIcon;
        public ProgressBar mProgressbar;
        public TextView countVotes;
        public View votesProgresContainer;
        public View votesProgresContainer2;
        public ImageView voteBtn;
        public Button voteButton;
        public FrameLayout voteBtnContainer;
        public LinearLayout votesPercentContainer;

        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            imageVideo = (ImageView) v.findViewById(R.id.imageVideo);
            playIcon = (ImageView) v.findViewById(R.id.play_icon);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            countVotes = (TextView) v.findViewById(R.id.count_votes);
            votesProgresContainer = v.findViewById(R.id.percent_container);
            votesProgresContainer2 = v.findViewById(R.id.percent_container2);
            voteBtn = (ImageView) v.findViewById(R.id.vote_btn);
            voteButton = (Button) v.findViewById(R.id.button);
            voteBtnContainer = (FrameLayout) v.findViewById(R.id.vote_button_container);
            votesPercentContainer = (LinearLayout) v.findViewById(R.id.votes_percentage_container);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the row tap with its current adapter position, and only when a listener has
            // been set.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    private OnItemClickListener mItemClickListener;
    MyGlobalFunctions myGlobalFunctions;
    /**
     * The same value is used as both the width and height target when choosing the decode sample
     * size.
     */
    int maxImageHeight = 100;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * The context must be an Activity, because the vote button casts it to one before building the
     * API client.
     */
    public VoteAdapter2(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList,
                        VoteModel data, ImageDoneDownloadingListener imageDoneDownloadingListener) {
        this.voteHeaders = data;
        this.context = context;
        this.loadMoreItemsInTheList = loadMoreItemsInTheList;
        myGlobalFunctions = new MyGlobalFunctions(context);
        this.imageDoneDownloadingListener = imageDoneDownloadingListener;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vote_row2, parent, false);
        return new ViewHolder(v);
    }

    private Dialog dialogCreate;
    private RestApi api;

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element


        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs only after the connectivity check runs its callback. The
                // network call happens in backgroundTask, and the result is reported on
                // completion.
                api = new RestApi((Activity) context);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {
                        BackgroundWorker.run(context, "", new BackgroundWorker.TaskHandler() {

                            @Override
                            public void onError(Exception e) {

                                try {
                                    e.printStackTrace();
                                    // Errors from the vote request are shown as a long toast
                                    // holding the exception message.
                                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();

                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onComplete(Object result) {
                                try {


                                    // The outer listener is reused as a vote-finished signal: it
                                    // gets this row's position, true, a null bitmap and an empty
                                    // name.
                                    imageDoneDownloadingListener.onImageDownloaded(position,true,null,"");

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // The item is looked up by the position captured at bind time, not
                                // by the holder's current adapter position.
                                return api.readNotification(voteHeaders.items.get(position).voteHref).execute();


                            }
                        });


                    }
                });
            }
        });


        try {
            // Only a NullPointerException along the item, playerSkill, skill chain blanks the
            // header; other exceptions, such as a bad index, are not caught here.
            SkillClass data = voteHeaders.items.get(position).playerSkill.skill;
            holder.txtHeader.setText(data.name);
        } catch (NullPointerException e) {
            holder.txtHeader.setText("");
        }


        try {
            // INVISIBLE rather than GONE keeps the hidden container's space, so the row height
            // stays the same in both modes.
            if (voteHeaders.canVote) {//show vote btn container
                holder.voteBtnContainer.setVisibility(View.VISIBLE);
                holder.votesPercentContainer.setVisibility(View.INVISIBLE);


            } else {//show votes progress and percentage
                holder.voteBtnContainer.setVisibility(View.INVISIBLE);
                holder.votesPercentContainer.setVisibility(View.VISIBLE);

                try {
                    VoteModel.VoteItem voteData = voteHeaders.items.get(position);
                    // For example, 3 votes out of 12 gives 3*100/12 = 25, so the label reads
                    // "25%".
                    float vPer = voteData.votes.count*100/voteHeaders.totalVotes;
                    holder.countVotes.setText((int)vPer+"%");



                    //set factor percentage
                    LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
                            0, 7, vPer);
                    LinearLayout.LayoutParams parameter2 = new LinearLayout.LayoutParams(
                            0, 7, 100-vPer);
                    holder.votesProgresContainer.setLayoutParams(parameter);
                    holder.votesProgresContainer2.setLayoutParams(parameter2);

                    // The marker shows which option the current user voted for.
                    if(voteData.myVote){
                        holder.voteBtn.setVisibility(View.VISIBLE);
                    }else {
                        holder.voteBtn.setVisibility(View.INVISIBLE);
                    }
                } catch (RuntimeException e) {
                    // Any runtime failure while reading the counts leaves no label, no marker and
                    // an all-empty bar (weights 0 and 100).
                    holder.voteBtn.setVisibility(View.INVISIBLE);
                    holder.countVotes.setText("");
                    LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(
                            0, 7, 0);
                    LinearLayout.LayoutParams parameter2 = new LinearLayout.LayoutParams(
                            0, 7, 100);
                    holder.votesProgresContainer.setLayoutParams(parameter);
                    holder.votesProgresContainer2.setLayoutParams(parameter2);
                }

            }
        }catch (Exception e){}
        // If the chain below fails, the name stays " " and is used as the cache key and file name.
        String profileName = " ";
        try {
            // Takes the middle thumbnail, at index size()/2: with 5 thumbnails that is index 2,
            // and with 4 it is also index 2.
            profileName = voteHeaders.items.get(position).playerSkill.video.thumbnails.get(voteHeaders.items.get(position).playerSkill.video.thumbnails.size() / 2).getImageName();

        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // The image and play icon are cleared first so a recycled holder does not briefly show the
        // previous row's thumbnail.
        holder.imageVideo.setImageBitmap(null);
        holder.playIcon.setVisibility(View.INVISIBLE);
        if (!bmpImages.containsKey(profileName)) {
            // The app's external files directory is used unless storage is not mounted or that
            // directory is null; in either case internal storage is used.
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);

            final String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }

            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }


            // The file is decoded twice: first only its bounds, then with the sample size computed
            // from those bounds against the 100 by 100 target.
            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeight, maxImageHeight);
                bmOptions.inJustDecodeBounds = false;
                Bitmap bitmap2 = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmpImages.put(profileName, bitmap2);


                // The rebind is posted rather than called directly, so it runs after the current
                // bind returns. On that rebind the map holds the bitmap, and the cached branch
                // shows it.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {

                Log.e("Image   asd", profileName + "//  " + position);


                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // The callback ignores its arguments and checks the captured file. If the file now
                // exists it decodes it into the map and rebinds the row.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {

                    @Override
                    public void onImageDownloaded(int position2, boolean isItDownloaded, Bitmap bitmap, String imgName) {

                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeight, maxImageHeight);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap bitmap2 = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, bitmap2);
                        }
                        // When nothing was cached the spinner is hidden, but only if the holder
                        // still shows this position; a recycled holder is left alone.
                        if (!bmpImages.containsKey(finaProfileImageName)){

                            if (holder.getAdapterPosition() == position) {
                                holder.mProgressbar.setVisibility(View.GONE);
                            }
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                };

                holder.imageVideo.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // Clearing the field does not stop the callback, because the task was already
                // given its own reference.
                mPrivateImageProfileListener = null;
                // Stays visible until the image is cached or the download fails.
                holder.mProgressbar.setVisibility(View.VISIBLE);
                try {
                    // Downloads the same middle thumbnail chosen for profileName. If starting the
                    // task fails, the error is logged and the spinner is hidden.
                    task.execute(voteHeaders.items.get(position).playerSkill.video.thumbnails.get(voteHeaders.items.get(position).playerSkill.video.thumbnails.size() / 2).mediaUrl);
                } catch (Exception e) {
                    Log.e("Exception ", e.toString());
                    holder.mProgressbar.setVisibility(View.GONE);
                }
            }
        } else {

            // On the cached branch the spinner is always hidden.
            holder.imageVideo.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);

            try {
                // The play icon appears only when the video has at least one media entry. Any
                // exception leaves it invisible, as it was set above.
                if (voteHeaders.items.get(position).playerSkill.video.videoMedia != null && !voteHeaders.items.get(position).playerSkill.video.videoMedia.isEmpty()) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.INVISIBLE);
                }
            }catch (Exception e){}
        }

        // The middle media entry is chosen by index size()/2, the same way as the thumbnail.
        holder.imageVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    i.setDataAndType(Uri.parse(voteHeaders.items.get(position).playerSkill.video.videoMedia.get(voteHeaders.items.get(position).playerSkill.video.videoMedia.size() / 2).mediaUrl), "video/*");
                } catch (Exception e) {
                    i.setDataAndType(Uri.parse(""), "video/*");
                }
                try {
                    // When no app can play the video, the error is only logged.
                    context.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.e("Exception ", e.toString());
                }
            }
        });

        mPreviousPosition = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        // Reports 0 when the model or its item list is null, so an empty or missing model shows no
        // rows.
        int itemCount = 0;
        try {
            itemCount = voteHeaders.items.size();
        } catch (Exception e) {
        }
        return itemCount;
    }
}
