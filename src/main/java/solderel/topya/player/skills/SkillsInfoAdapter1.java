/*
 * Binds a list of player skills to RecyclerView rows, showing each skill's row number, name,
 * points and badge image, and styling the row by the skill's status. onBindViewHolder takes the
 * badge from the in-memory bmpImages map when it is there. Otherwise it decodes the badge from a
 * local cache file, or starts a GetXMLTask to fetch it and waits for a listener callback. Each
 * path that finds a bitmap stores it in the map and asks for the row to rebind, so the second bind
 * hits the map and hides the spinner. Row clicks go to the listener set through
 * SetOnItemClickListener.
 */
package solderel.topya.player.skills;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PlayerSkillModel;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class SkillsInfoAdapter1 extends RecyclerView.Adapter<SkillsInfoAdapter1.ViewHolder> {
    /**
     * Source of rows. Each bind reads voteHeaders.skills.items at the bound position, and an
     * exception anywhere in that chain makes the row fall back to defaults.
     */
    public PathSkillsItem voteHeaders;

    private Context context;
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private int mPreviousPosition = 0;
    private MyGlobalFunctions myGlobalFunctions;
    /**
     * Decoded badges keyed by the text after the last slash of badgeUrl, so skills that share a
     * badge file share one bitmap. This class never removes entries.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    /**
     * Target width and height passed to calculateInSampleSize for every badge decode.
     */
    private int maxImageHeigh = 100;



    public SkillsInfoAdapter1(Context context, PathSkillsItem myDataset) {
        voteHeaders = myDataset;
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.skills_info_row1, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Starts as an empty model so that, if the lookup below throws, the rest of the bind still
        // reads from a non-null object and each try block falls back.
        PlayerSkillModel data= new PlayerSkillModel();
        try {
           data=  voteHeaders.skills.items.get(position);
            holder.txtNameOfSkill.setText("");
            holder.txtNameOfSkill.setText(data.skill.name);
        }catch (Exception e){

        }

        try {
            // Set to "0" first so the recycled row's old points never remain. The catch also shows
            // zero when skill is missing.
            holder.txtPoints.setText("0");
            holder.txtPoints.setText(""+data.skill.points);
        }catch (Exception e){
            holder.txtPoints.setText("0");

        }

        try {

            // Row numbers are one-based, so position 0 shows "1".
            holder.txtNumberOfRow.setText(""+(position+1));
        }catch (Exception e){

        }


        // If badgeUrl is missing or cannot be split, the key keeps this initial value and the
        // lookup below still runs with it.
        String finaProfileImageName, finalProfileImageUrl = " ";


        try {
            // The last path segment becomes both the cache file name and the map key; for example,
            // "a/b/star.png" gives "star.png".
            String[] imgNames = data.skill.badgeUrl.split("/");
            finalProfileImageUrl=imgNames[imgNames.length-1];
        }catch (Exception e){
            Log.e("Exception ", e.toString());
        }

        finaProfileImageName = finalProfileImageUrl ;
        File cacheFileProfileImage;


        // Clears the recycled view's previous badge before any lookup, so another row's image
        // never shows while this one loads.
        holder.profileImage.setImageBitmap(null);


        if (!bmpImages.containsKey(finalProfileImageUrl)) {


            // Uses external app storage when media is mounted and that directory exists, and
            // internal app storage otherwise. The download callback checks this same file.
            cacheFileProfileImage = new File(
                    context.getExternalFilesDir(null),
                    finalProfileImageUrl);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(
                            context.getFilesDir(),
                            finalProfileImageUrl);
                }
            } else
                cacheFileProfileImage = new File(
                        context.getFilesDir(),
                        finalProfileImageUrl);
            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first decode pass only reads the image dimensions. calculateInSampleSize
                // uses them against maxImageHeigh to pick a subsampling factor, and the second
                // pass then decodes the pixels at that reduced size.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(),
                        bmOptions);
                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(
                        bmOptions, (maxImageHeigh), (maxImageHeigh));
                bmOptions.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(
                        cacheFileProfileImage.getAbsolutePath(), bmOptions);
                // The decode result is stored even when it is null. containsKey then reports the
                // key as present, and later binds set a null bitmap without retrying.
                bmpImages.put(finalProfileImageUrl, decodedBitmap);
                // The rebind is posted rather than called directly because RecyclerView rejects
                // notify calls made while it is binding or laying out. The runnable runs after
                // this bind returns, and the rebind takes the map branch.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                Log.e("Image   asd", finalProfileImageUrl+"//  "+ position);
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // This callback keeps this holder and position. It reads the badge from the cache
                // path and caches it only if a file is there when it fires. Otherwise the image is
                // cleared and the spinner hidden.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int downloadedPosition, boolean isItDownloaded, Bitmap bitmap, String URL) {
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory
                                    .decodeFile(finalCacheFileProfileImage.getAbsolutePath(),
                                            bmOptions);
                            bmOptions.inSampleSize = myGlobalFunctions
                                    .calculateInSampleSize(bmOptions, maxImageHeigh,
                                            maxImageHeigh);

                            bmOptions.inJustDecodeBounds = false;
                            Bitmap decodedBitmap = BitmapFactory
                                    .decodeFile(
                                            finalCacheFileProfileImage.getAbsolutePath(),
                                            bmOptions);

                            bmpImages.put(finaProfileImageName,
                                    decodedBitmap);
                        }
                        // A hit in the map, from this decode or from any other row's, triggers a
                        // rebind of this position. A miss resets the row instead.
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            // The holder may have been recycled for another row before the
                            // callback fires, so the view is reset only if it still shows the same
                            // position.
                            if (holder.getAdapterPosition() == position) {
                                holder.profileImage.setImageBitmap(null);
                                holder.mProgressbar.setVisibility(View.GONE);
                            }
                        } else{
                            notifyItemChanged(position);
                        }
                    }
                };

                holder.profileImage.setImageBitmap(null);

                // The task gets the position, the callback and the file name, and runs with the
                // full badgeUrl. A failure to start it is swallowed and leaves the spinner
                // visible.
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener,
                        finalProfileImageUrl);
                // The field only bridges construction of the task. Clearing it means the adapter
                // keeps no reference to this row's callback.
                mPrivateImageProfileListener = null;
                try {
                    task.execute(data.skill.badgeUrl);
                } catch (Exception e) {
                }

                // The spinner stays visible until a rebind finds the badge in the map or no badge arrives.
                holder.mProgressbar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.profileImage.setImageBitmap(bmpImages.get(finalProfileImageUrl));
            holder.mProgressbar.setVisibility(View.GONE);
        }

        // Name and row number are black only for Accomplished. Any other status, null included,
        // gets dark gray.
        if ("Accomplished".equals(data.status)) {
            holder.txtNumberOfRow.setTextColor(Color.BLACK);
            holder.txtNameOfSkill.setTextColor(Color.BLACK);
        } else {
            holder.txtNumberOfRow.setTextColor(Color.DKGRAY);
            holder.txtNameOfSkill.setTextColor(Color.DKGRAY);
        }

        // Submitted and MakingProgress rows are drawn at 30% opacity. Every other status is fully
        // opaque, which also resets the alpha left by a recycled row.
        if ("Submitted".equals(data.status) ||
                "MakingProgress".equals(data.status)) {
            holder.mRowContainer.setAlpha((float) 0.3);
        } else {
            holder.mRowContainer.setAlpha((float) 1);
        }

        // Every status other than NotStarted, null included, gets red points, the red ball and an
        // unfiltered badge. NotStarted gets grey points and ball, and a grayscale badge through a
        // saturation-zero color matrix.
        if (!"NotStarted".equals(data.status)) {
            holder.txtPoints.setTextColor(Color.RED);
            holder.ballImage.setImageResource(R.drawable.leaderboard_ball_red);
            holder.profileImage.setColorFilter(null);
        } else {
            holder.txtPoints.setTextColor(Color.DKGRAY);
            holder.ballImage.setImageResource(R.drawable.new_points_grey);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            holder.profileImage.setColorFilter(filter);
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 when the dataset or its nested lists are missing, so a partial model shows no
        // rows instead of failing.
        int i =0;
        try {
            i =  voteHeaders.skills.items.size();
            return i;
        }catch (Exception e){

        }

        return i;
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtNameOfSkill;
        public TextView txtPoints;
        public TextView txtNumberOfRow;
        public ImageView profileImage;
        public LinearLayout mRowContainer;
        public ProgressBar mProgressbar;
        public ImageView ballImage;

        /**
         * Looks up the row views once per holder so that every bind reuses them, and makes the
         * whole row clickable.
         */
        public ViewHolder(View v) {
            super(v);

            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            txtNameOfSkill = (TextView) v.findViewById(R.id.txtNameOfSkill);
            txtPoints = (TextView) v.findViewById(R.id.txtPoints);
            ballImage = (ImageView) v.findViewById(R.id.ball);
            txtNumberOfRow= (TextView) v.findViewById(R.id.txtRowNumber);
            profileImage = (ImageView) v.findViewById(R.id.imageBadge);
            mRowContainer = (LinearLayout) v.findViewById(R.id.row_container);
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so the reported position matches the row's
            // current place rather than the one it was bound at.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }




}
