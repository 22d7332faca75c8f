/*
 * Binds leaderboard rows, giving each one its rank, name, username, badge count, points and a
 * circular avatar. Avatars are cached in two levels: an in-memory map keyed by the avatar file
 * name, then a file of that name in the app's external files directory, or internal storage when
 * that isn't available. When a bind misses the map, it decodes the file or starts a download.
 * Afterwards it requests a rebind of the row, and that rebind finds the bitmap in the map and
 * shows it.
 */
package solderel.topya.player.leaderboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.PlayerLeaderBoardData;
import solderel.topya.Model.PlayerLeaderBoardItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder> {

    /**
     * The whole response model; row data is read from its nested `items` list.
     */
    public PlayerLeaderBoardItem items;
    private Context context;
    /**
     * Keyed by the last path segment of each avatar URL, so two URLs ending in the same file name
     * share one entry.
     */
    public HashMap<String, Bitmap> bmpImages;
    private Dialog dialogCreate;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Used as both the target width and height when choosing a decode sample size.
     */
    private int maxImageHeigh = 100;
    MyGlobalFunctions myGlobalFunctions;

    public LeaderBoardAdapter(Context context) {

        bmpImages = new HashMap<>();
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }


    private OnItemClickListener mItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtHeader;
        public TextView txtRank, txtUserName;
        public TextView txtBadgesCount;
        public TextView txtPointsCount;
        public CircleImageView profileImage;
        public ProgressBar mProgressbar;

        public ViewHolder(View v) {
            super(v);

            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            txtHeader = (TextView) v.findViewById(R.id.info_text);

            txtRank = (TextView) v.findViewById(R.id.textRank);
            txtUserName = (TextView) v.findViewById(R.id.textUserName);

            profileImage = (CircleImageView) v.findViewById(R.id.profile_image);

            txtBadgesCount = (TextView) v.findViewById(R.id.players_badges);
            txtPointsCount = (TextView) v.findViewById(R.id.players_points);

            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Reports the holder's current adapter position, not the position it was first
                // bound at.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Replaces the whole data set and redraws every row; null is accepted and shows an empty list.
     */
    public void setItems(PlayerLeaderBoardItem myDataset) {

        items = myDataset;
        notifyDataSetChanged();
    }


    @Override
    public LeaderBoardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.leaderboard_row, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public int getItemCount() {

        // Falls back to 0 when the model or its list is null.
        int i=0;
        try{
         i=items.items.size();
        }catch (Exception e){

        }
        return i;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        User user = new User();
        PlayerLeaderBoardData item = items.items.get(position);
        user = item.user;

        try {
            holder.txtRank.setText(""+item.rank);
        } catch (NullPointerException e) {

        }

        try {
            holder.txtUserName.setText(user.firstName + " " + user.lastName);
        } catch (NullPointerException e) {

        }

        try {
            holder.txtHeader.setText(""+user.username);
        } catch (NullPointerException e) {

        }

        try {
            holder.txtBadgesCount.setText(""+item.badges.count);
        } catch (NullPointerException e) {

        }

        try {
            holder.txtPointsCount.setText(""+item.skillPoints);
        } catch (NullPointerException e) {

        }

        // Stays " " when the user or avatar URL is missing, so every such row shares the same
        // cache key and file name.
        String profileName = " ";

        try {

            // For example, "media/avatars/p12.jpg" splits into segments and yields "p12.jpg".
            String[] imgNames = user.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];

        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Clears any image left from the row this recycled holder showed before.
        holder.profileImage.setImageBitmap(null);

        if (!bmpImages.containsKey(profileName)) {
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
            String state = Environment.getExternalStorageState();

            // The external directory is used only when storage is mounted and getExternalFilesDir
            // returns a path; otherwise the file is looked up in internal storage.
            if (Environment.MEDIA_MOUNTED.equals(state)) {

                if (context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }

            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }

            if (cacheFileProfileImage.exists()) {
                // The first pass reads only the image bounds so the sample size can be computed.
                // The second pass then decodes a reduced bitmap near 100 by 100.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;

                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmpImages.put(profileName, decodedBitmap);

                // The rebind is posted rather than called directly, so notifyItemChanged doesn't
                // run inside this bind. On the rebind the map hit shows the bitmap.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        notifyItemChanged(position);
                    }

                });

            } else {

                Log.e("Image   asd", profileName + "//  " + position);

                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;

                // Runs when the download finishes. It ignores the passed bitmap and re-reads the
                // cache file, so the image is cached only if the task wrote the file.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int mPosition, boolean mIsItDownloaded, Bitmap mImage, String mImageName) {

                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();

                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;

                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, decodedBitmap);
                        }

                        // If nothing was cached, the spinner is hidden only when the holder still
                        // shows this position, so a recycled holder showing another row is left
                        // alone.
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            if (holder.getAdapterPosition() == position) {
                                holder.profileImage.setImageBitmap(null);
                                holder.mProgressbar.setVisibility(View.GONE);
                            }

                        } else {
                            notifyItemChanged(position);
                        }

                    }
                };

                holder.profileImage.setImageBitmap(null);

                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // The task already holds the listener, so the field is only a temporary and is
                // cleared right away.
                mPrivateImageProfileListener = null;
                // Stays visible until a bind finds the bitmap in the map, or the download fails.
                holder.mProgressbar.setVisibility(View.VISIBLE);
                try {
                    task.execute(user.avatarURL);
                } catch (Exception e) {
                    // If the task can't be started, the spinner is hidden and the row stays
                    // without an avatar.
                    holder.mProgressbar.setVisibility(View.GONE);
                }

            }

        } else {
            // On a map hit the image is shown directly and the download spinner is hidden.
            holder.profileImage.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Posts a full redraw to the thread that created the handler, so it runs after the current
     * message rather than immediately.
     */
    public void updateRecyclerView() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();

            }

        }, 0);

    }


}
