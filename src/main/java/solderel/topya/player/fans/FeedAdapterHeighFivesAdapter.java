/*
 * Binds one avatar image per high-five item, loading each through a shared bitmap map, then a
 * cached file, then a download. The key is the last path segment of the user's avatarURL, for
 * example ".../img/abc.jpg" gives "abc.jpg". On a map miss with the file present, the file is
 * decoded scaled toward maxImageHeigh, stored in the map and the row is rebound. If the file is
 * absent, GetXMLTask downloads it and the listener decodes and stores it the same way. A rebind
 * then finds the key and sets the bitmap directly.
 */
package solderel.topya.player.fans;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import solderel.topya.R;
import solderel.topya.data.HighFivesClass;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.MenageBitmapHashListFromadapter;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class FeedAdapterHeighFivesAdapter extends RecyclerView.Adapter<FeedAdapterHeighFivesAdapter.ViewHolder> {
    MyGlobalFunctions myGlobalFunctions;
    /**
     * Read on every bind and count; a null dataset or item list yields zero rows.
     */
    public HighFivesClass memberClass;
    OnItemClickListener mItemClickListener;
    /**
     * Built fresh for each download in onBindViewHolder and cleared right after it is handed to
     * GetXMLTask.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Target width and height, in pixels, passed to calculateInSampleSize.
     */
    private int maxImageHeigh = 100;
    /**
     * Shared bitmap store keyed by file name, so rows whose avatars share a file name share one
     * bitmap.
     */
    MenageBitmapHashListFromadapter menageBitmapHashListFromadapter;
    private Context context;

    public FeedAdapterHeighFivesAdapter(Context context, HighFivesClass myDataset, MenageBitmapHashListFromadapter menageBitmapHashListFromadapter) {
        memberClass = myDataset;
        this.context = context;
        this.menageBitmapHashListFromadapter = menageBitmapHashListFromadapter;
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout container;
        ImageView imageVirtualCoach;

        public ViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container);
            imageVirtualCoach = (ImageView) v.findViewById(R.id.imageProfile);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be NO_POSITION (-1) if the row was removed before the
            // click.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_image_player_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        //get profile image name
        String profileName = " ";
        // profileName stays " " when the item, user or URL is missing, and that name is then
        // looked up like any other.
        try {
            String[] imgNames = memberClass.items.get(position).user.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception ex) {
            Log.e("Exception ", ex.toString());
        }
        // Clears the recycled view so a previous row's avatar is not shown while this one loads.
        holder.imageVirtualCoach.setImageBitmap(null);
        if (!menageBitmapHashListFromadapter.ifBitmapListContains(profileName)) {
            //check if is cached
            File externalFilesDir = context.getExternalFilesDir(null);
            // Files live in the app's external files directory, or in internal storage when
            // external storage is not mounted or that directory is null.
            File cacheFileProfileImage = new File(externalFilesDir, profileName);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (externalFilesDir == null) {
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }
            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }
            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // Two passes: the first reads only the dimensions, the second decodes with the
                // sample size computed from them, keeping memory use near the target size.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                // Decode bitmap with inSampleSize set
                bmOptions.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                menageBitmapHashListFromadapter.putBitmapItTheList(profileName, decodedBitmap);

                // notifyItemChanged is posted rather than called inside the bind, because
                // RecyclerView throws when its data is changed during layout; the rebind then
                // takes the map branch.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                Log.e("Image   asd", profileName + "//  " + position + "");
                //download the image
                final File fF = cacheFileProfileImage;
                final String fProfileNameImage = profileName;
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {

                    @Override
                    public void onImageDownloaded(int downloadedPosition, boolean downloadeImage, Bitmap decodedBitmap, String imageName) {
                        // Decodes only if the download left a file; otherwise nothing is stored
                        // and the placeholder branch below runs.
                        if (fF.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(fF.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);

                            // Decode bitmap with inSampleSize set
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap decodedBitmap2 = BitmapFactory.decodeFile(fF.getAbsolutePath(), bmOptions);
                            menageBitmapHashListFromadapter.putBitmapItTheList(fProfileNameImage, decodedBitmap2);
                        }
                        if (holder.getAdapterPosition() != position) {
                            // the holder now shows another row; a later bind reads the cache
                            return;
                        }
                        if (!menageBitmapHashListFromadapter.ifBitmapListContains(fProfileNameImage)) {
                            //set the placeholder
                            holder.imageVirtualCoach.setImageBitmap(null);


                        } else {
                            //rebind the row so the cached image is shown
                            notifyItemChanged(position);
                        }

                    }

                };
                holder.imageVirtualCoach.setImageBitmap(null);
                // The task keeps its own reference to the listener, so clearing the field next
                // does not stop the callback.
                GetXMLTask downloadImage = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                mPrivateImageProfileListener = null;
                try {

                    // Exceptions here are swallowed and the row keeps its empty image.
                    downloadImage.execute(memberClass.items.get(position).user.avatarURL);
                } catch (Exception s) {

                }
            }
        } else {
            // Map hit: the bitmap is set with no disk or network work.
            holder.imageVirtualCoach.setImageBitmap(menageBitmapHashListFromadapter.getBitmapFromTheList(profileName));
        }

    }

    // notifies the adapter from a posted runnable instead of directly
    public void updateRecyclerView() {

        // A Handler built without a Looper binds to the calling thread's Looper, so this must be
        // called on a thread that has one; the zero delay only moves the notify to the next
        // message.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        }, 0);
    }

    @Override
    public int getItemCount() {
        // Stays 0 when memberClass or its items is null, since the exception is caught.
        int rez = 0;
        try {
            rez = memberClass.items.size();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rez;
    }
}
