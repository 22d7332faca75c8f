/*
 * Lists freestyle challenges from a FreeStyleJoinModel in a RecyclerView, one row per item with
 * its name, a header, the video name and a thumbnail. A thumbnail is found first in the in-memory
 * bmpImages map keyed by image name, then in a file of that name in app storage, which is decoded
 * at reduced size. Otherwise a GetXMLTask is started, and its listener decodes the file and
 * rebinds the row. Binding the last row calls loadMore, so the caller can fetch the next page and
 * pass it to addItemsToAdapter. Tapping a thumbnail opens the first video media URL in an external
 * viewer.
 */
package solderel.topya.player.freestyle;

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
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class FreeStyleAdapterOne extends RecyclerView.Adapter<FreeStyleAdapterOne.ViewHolder> {


    public FreeStyleJoinModel freeStyleJoinModel;
    private OnItemClickListener mItemClickListener;
    private Context context;
    LoadMoreItemsInTheList loadMoreItemsInTheList;
    private MyGlobalFunctions myGlobalFunctions;
    /**
     * Decoded thumbnails keyed by image name, shared by every row; nothing in this class removes
     * entries.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Used as both the target width and the target height passed to calculateInSampleSize.
     */
    int maxImageHeight = 100;


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtHeader;
        public TextView txtChallengeName;
        public TextView txtDescription;
        public ImageView imageTumbnail;
        public ImageView playIcon;

        public ViewHolder(View v) {

            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            txtChallengeName = (TextView) v.findViewById(R.id.txtChallengeName);
            txtDescription = (TextView) v.findViewById(R.id.txtDescription);
            imageTumbnail = (ImageView) v.findViewById(R.id.imageTumbnail);
            playIcon = (ImageView) v.findViewById(R.id.play_icon2);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and the listener receives it unchanged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * The model may be null; getItemCount then reports 0 until setItemsToAdapter supplies one.
     */
    public FreeStyleAdapterOne(Context context, LoadMoreItemsInTheList loadMoreItemsInTheList, FreeStyleJoinModel freeStyleJoinModel) {
        this.freeStyleJoinModel = freeStyleJoinModel;
        this.context = context;
        this.loadMoreItemsInTheList = loadMoreItemsInTheList;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public FreeStyleAdapterOne.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.freestyle_row1, parent, false);
        return new FreeStyleAdapterOne.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Each field is set inside its own try, so missing data blanks only that view; if this
        // lookup fails, data stays null and the later blocks fall into their catches.
        ChallengeClass data = null;
        try {
            data = freeStyleJoinModel.items.get(position);
            holder.txtChallengeName.setText(data.name);


        } catch (Exception e) {
            e.printStackTrace();
            holder.txtChallengeName.setText("");
        }


        try {
            holder.txtHeader.setText(data.homeTeam.teamSize + " vs " + data.homeTeam.teamSize);
        } catch (Exception e) {
            e.printStackTrace();
            holder.txtHeader.setText("");
        }

        try {
            holder.txtDescription.setText(data.homeTeam.video.name);
        } catch (Exception e) {
            holder.txtDescription.setText("");
        }

        // The last thumbnail names both the cache key and the file: with 3 thumbnails index 2 is
        // used, while an empty list gives index -1, throws, and leaves the name as a single space.
        String profileName = " ";
        try {
            int lastImage = data.homeTeam.video.thumbnails.size() - 1;
            profileName = data.homeTeam.video.thumbnails.get(lastImage).getImageName();
        } catch (Exception e) {
            Log.e("Exception " , e.toString());
        }


        // Recycled holders may still show the previous row's image, so it is cleared before any
        // lookup.
        holder.imageTumbnail.setImageBitmap(null);

        if (!bmpImages.containsKey(profileName)) {
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);


            // If there is no SD card on the phone, use the local cache
            String state = Environment.getExternalStorageState();
            // The external app directory is used only when storage is mounted and the directory
            // exists; otherwise the internal files directory holds the image.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (context.getExternalFilesDir(null) == null)
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }


            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // First pass reads only the image bounds, so a sample size can be chosen before
                // the full decode allocates pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeight, maxImageHeight);


                // Decode bitmap with inSampleSize set
                bmOptions.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                bmpImages.put(profileName, b);
                // The rebind is posted instead of called directly, because RecyclerView rejects
                // notifyItemChanged while it is binding or computing layout; when it runs, the row
                // takes the cache branch below.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {

                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // The listener ignores the bitmap it is given and decodes from the cache file path
                // instead, then rebinds the position captured at bind time, which may by then
                // belong to a different item.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int itemPosition, boolean didItDownload, Bitmap b, String imgName) {

                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeight, maxImageHeight);

                            // Decode bitmap with inSampleSize set
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap b2 = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, b2);
                        }

                        // If no file could be decoded the image stays blank; otherwise the rebind
                        // shows the cached bitmap.
                        if (!bmpImages.containsKey(finaProfileImageName)) {

                            holder.imageTumbnail.setImageBitmap(null);

                        } else {

                            notifyItemChanged(position);
                        }

                    }
                };

                holder.imageTumbnail.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // The task already holds the listener, so clearing the field only drops this
                // adapter's reference.
                mPrivateImageProfileListener = null;
                try {
                    // The URL comes from the same last thumbnail that named the file; missing
                    // media data silently skips the download.
                    task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e) {
                }
            }


        } else {
            holder.imageTumbnail.setImageBitmap(bmpImages.get(profileName));


            try {
                // Play icon visibility is set only on this cache-hit path, so rows still loading
                // keep whatever visibility the recycled view had.
                if (data.homeTeam.video.videoMedia == null || data.homeTeam.video.videoMedia.isEmpty()) {
                    holder.playIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }



        // With 20 items, binding position 19 triggers loadMore; this repeats on every rebind of
        // that row, including the rebinds requested after an image loads.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheList.loadMore("last Item " + position);
        }


        final ChallengeClass finalData = data;
        holder.imageTumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing video, an empty media list or no app able to play the URL all end in
                // the ignored exception.
                try {
                    if (finalData.homeTeam.video != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(finalData.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces the whole model, so earlier pages are dropped and the full list is redrawn.
     */
    public void setItemsToAdapter(FreeStyleJoinModel freeStyleJoinModel) {
        this.freeStyleJoinModel = freeStyleJoinModel;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list adds nothing but still refreshes; a non-empty list requires a model to
     * be set already.
     */
    public void addItemsToAdapter(ArrayList<ChallengeClass> freeStyleJoinModelItems) {
        if (freeStyleJoinModelItems != null && freeStyleJoinModelItems.size() > 0) {
            for (int i = 0; i < freeStyleJoinModelItems.size(); i++) {
                freeStyleJoinModel.items.add(freeStyleJoinModelItems.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void changeItems(ArrayList<ChallengeClass> freeStyleItems) {
        // The adapter keeps the caller's list itself, so later changes the caller makes to it show
        // up here after the next refresh.
        freeStyleJoinModel.items = freeStyleItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = 0;
        // A null model or null items list counts as 0 rows.
        try {
            size = freeStyleJoinModel.items.size();
        } catch (Exception e) {
        }
        return size;
    }
}
