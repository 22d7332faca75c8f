/*
 * Shows a paged list of high-five entries as rows with each user's name and round avatar, and
 * reports when the last row is bound so the host can fetch more. Avatars are keyed by the last
 * path segment of the user's avatar URL. A bind first checks the in-memory bmpImages map. On a
 * miss it decodes a stored file of that name if one exists, and it also starts a GetXMLTask
 * download whose listener decodes the same file. Each decoded bitmap goes into bmpImages and the
 * row is rebound, so the map branch then draws it and hides the progress bar.
 */
package solderel.topya.player.highlights;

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

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.data.HighFivesClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class HighlightsHeighFiveAdapter extends RecyclerView.Adapter<HighlightsHeighFiveAdapter.ViewHolder> {
    private HighFivesClass highFivesClass;
    private Context context;
    private int mPreviousPosition = 0;
    private OnItemClickListener mItemClickListener;
    private MyGlobalFunctions myGlobalFunctions;
    private Dialog dialogCreate;
    private User data;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Decoded avatars keyed by file name. Nothing here removes entries, so the map keeps growing
     * with each new avatar and survives changeItems.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();

    /**
     * Keeps the caller's HighFivesClass by reference rather than a copy, so appends the host makes
     * appear after a notify call.
     */
    public HighlightsHeighFiveAdapter(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList, HighFivesClass myDataset) {
        highFivesClass = myDataset;
        this.context = context;
        this.loadMoreItemsInTheList = loadMoreItemsInTheList;
    }
    /**
     * Invoked from onBindViewHolder whenever the last position is bound.
     */
    LoadMoreItemsInTheList loadMoreItemsInTheList;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    /**
     * Only the dataset is swapped; bmpImages is kept, so avatars already decoded show again
     * without a new download.
     */
    public void changeItems(HighFivesClass highFivesClass) {
        this.highFivesClass = highFivesClass;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtHeader;
        public CircleImageView imageTeamImageProfile;

        private ProgressBar mProgressbar;

        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.txtName);
            imageTeamImageProfile = (CircleImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            // The whole row is the click target; clicks go through onClick below.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition gives the holder's current position, which is
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    @Override
    public HighlightsHeighFiveAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.highlights_high_fives_row, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HighlightsHeighFiveAdapter.ViewHolder holder, final int position) {
        // The same field is read further down in this bind for the avatar URL, so it must be set
        // first.
        data = highFivesClass.items.get(position).user;

        try {
            // A null entry user throws here, and the catch shows an empty name instead.
            holder.txtHeader.setText(highFivesClass.items.get(position).user.username);
        } catch (NullPointerException e) {
            holder.txtHeader.setText("");
        }

        // A null avatarURL makes split throw, so the key stays a single space and every user
        // without a URL shares it.
        String profileName = " ";
        try {
            // For "a/b/pic.jpg" the parts are a, b, pic.jpg, giving "pic.jpg". Because split drops
            // trailing empty strings, "a/b/" gives "b".
            String[] imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Cleared first so a recycled holder does not briefly show the previous user's avatar.
        holder.imageTeamImageProfile.setImageBitmap(null);
        if (!bmpImages.containsKey(profileName)) {
            // Cached avatar lives in external storage when mounted, otherwise in internal storage
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // getExternalFilesDir can return null even when storage reports mounted, so
                // internal storage is used then too.
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }

            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }
            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // This first pass reads only the image dimensions, which calculateInSampleSize
                // needs to pick a downscale for roughly 100x100.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                bmOptions.inJustDecodeBounds = false;
                // The second pass decodes the downscaled bitmap; a sample size of 4 would keep one
                // pixel in four along each side.
                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                // decodeFile returns null when it cannot decode. That null is still stored, so
                // containsKey becomes true and later binds take the map branch with no image.
                bmpImages.put(profileName, decodedBitmap);
                // Posted rather than called directly because RecyclerView rejects notify calls
                // made while it is laying out. The later rebind finds the key and takes the map
                // branch.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });

            }

            // This runs even after the stored file was just decoded, so a download starts on every
            // map miss. The final copies let the listener capture the key and the file path.
            final String finaProfileImageName = profileName;
            final File finalCacheFileProfileImage = cacheFileProfileImage;
            // The listener ignores its bitmap and name arguments and decodes the file at the
            // captured path instead.
            mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int imagePosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                    if (finalCacheFileProfileImage.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                        bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                        bmpImages.put(finaProfileImageName, decodedBitmap);
                    }

                    // If nothing decoded, keep the avatar blank and hide the spinner; otherwise
                    // rebind so the cached branch shows it and hides the spinner.
                    if (!bmpImages.containsKey(finaProfileImageName)) {
                        // The holder may have been recycled for another row during the download,
                        // so it is touched only if it still sits at the bound position.
                        if (holder.getAdapterPosition() == position) {
                            holder.imageTeamImageProfile.setImageBitmap(null);
                            holder.mProgressbar.setVisibility(View.GONE);
                        }
                    } else {
                        notifyItemChanged(position);
                    }
                }
            };

            holder.imageTeamImageProfile.setImageBitmap(null);
            // The spinner stays visible until a rebind finds the bitmap in bmpImages, or is hidden
            // if the download cannot start.
            holder.mProgressbar.setVisibility(View.VISIBLE);
            GetXMLTask task = new GetXMLTask(context, mPrivateImageProfileListener, profileName);
            try {
                // If starting the task throws, the spinner is hidden and the avatar stays blank.
                task.execute(data.avatarURL);
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
                holder.mProgressbar.setVisibility(View.GONE);
            }
        }
        else{
            // Cache hit: the stored bitmap, possibly null, is shown and the spinner is hidden.
            holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }
        // Reaching the last row asks for the next page
        if (position >= getItemCount() - 1) {
            // With 10 items this fires when position 9 binds. It fires again on each rebind of
            // that row, including rebinds caused by an avatar finishing.
            loadMoreItemsInTheList.loadMore("last Item " + position);
        }
        mPreviousPosition = position;
    }

    @Override
    public int getItemCount() {
        // Stays 0 when the dataset or its item list is null, because the exception is swallowed.
        int i = 0;
        try {
            i = highFivesClass.items.size();
        } catch (Exception ex) {
        }
        return i;
    }
}
