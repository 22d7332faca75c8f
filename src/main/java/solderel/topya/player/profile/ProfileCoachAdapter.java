/*
 * Shows a list of coaches, each cell a third of the screen wide, and puts a check mark on the
 * user's current virtual coach. The constructor finds that coach by comparing each item's href
 * with the stored user's one. Each avatar is looked up as a cached file named after the last
 * segment of its URL. A found file is decoded at reduced size into bmpImages and the row is bound
 * again. A missing file is fetched by GetXMLTask, whose listener decodes the file and triggers
 * that same rebind, and later binds read straight from bmpImages.
 */
package solderel.topya.player.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.CoachModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.data.CoachObject;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class ProfileCoachAdapter extends RecyclerView.Adapter<ProfileCoachAdapter.ViewHolder> {

    /**
     * Index of the coach to check-mark; it stays 0 when no item matches the user's virtual coach
     * or the lookup throws, so the first row is checked by default.
     */
    public int coachPosition = 0;
    /**
     * Decoded avatars keyed by adapter position, not by coach; entries are only ever added here,
     * by onBindViewHolder or by the download listener.
     */
    public HashMap<Integer, Bitmap> bmpImages = new HashMap<Integer, Bitmap>();
    /**
     * Passed as both required width and height to calculateInSampleSize.
     */
    private int maxImageHeigh = 100;

    private Context context;
    OnItemClickListener mItemClickListener;
    public int visibleThreshold = 0;

    public int firstVisibleItem;
    public int lastVisibleItem;
    public int totalItemCount;

    /**
     * Holds the download listener only until it is handed to GetXMLTask, then it is cleared.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;

    MyGlobalFunctions myGlobalFunctions;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtCoachName;
        RelativeLayout container;
        ImageView imageCheckCoach;
        ImageView imageVirtualCoach;

        public ViewHolder(View v) {
            super(v);
            txtCoachName = (TextView) v.findViewById(R.id.txtCoachName);
            container = (RelativeLayout) v.findViewById(R.id.container);
            imageCheckCoach = (ImageView) v.findViewById(R.id.checkboxCoach);
            imageVirtualCoach = (ImageView) v.findViewById(R.id.imageCoach);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition reports the holder's current position in the adapter, which
                // can differ from the position it was last bound at.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public CoachModel coachModel;

    public ProfileCoachAdapter(Context context, CoachModel myDataset) {

        this.coachModel = myDataset;
        this.context = context;

        try {
            User mainUser = PreferencesManager.getInstance(context).getUser();

            for (int i = 0; i < coachModel.items.size(); i++) {
                try {
                    // A null anywhere in the user's playerDetail.virtualCoach chain or in an
                    // item's href throws, is swallowed for that item, and the loop moves on; break
                    // keeps the first match.
                    if (coachModel.items.get(i).href.equalsIgnoreCase(mainUser.playerDetail.virtualCoach.href)) {
                        coachPosition = i;
                        break;
                    }
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

        }
    }


    @Override
    public ProfileCoachAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_settings2_adapter_row, parent, false);

        ViewHolder vh = new ViewHolder(v);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;

        // One third of the screen width, so three cells fill a row; a 1080 px wide screen gives
        // 360 px cells.
        vh.container.getLayoutParams().width = widthPixels / 3;

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        CoachObject data = null;
        // Set on every bind because recycled holders keep the visibility of their previous row.
        if (position == coachPosition) {
            holder.imageCheckCoach.setVisibility(View.VISIBLE);
        } else {
            holder.imageCheckCoach.setVisibility(View.INVISIBLE);
        }
        try {
            data = coachModel.items.get(position);
            holder.txtCoachName.setText(data.name);
        } catch (Exception e) {
            // When the item is missing, data stays null, the split below throws, and profileName
            // keeps its single-space default.
            holder.txtCoachName.setText("");
        }


        String profileName = " ";

        try {
            // The file name is the last path segment; an avatarURL of a/b/c.png gives c.png.
            String[] imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }
        // Cleared first so a recycled holder does not show the previous row's avatar while this
        // one loads.
        holder.imageVirtualCoach.setImageBitmap(null);

        if (!bmpImages.containsKey(position)) {
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
            final String state = Environment.getExternalStorageState();

            // Falls back to the internal files directory when external storage is not mounted or
            // getExternalFilesDir returns null.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }
            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }

            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first pass reads only the image dimensions without allocating pixels; the
                // sample size computed from them drives the real decode.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(),
                        bmOptions);
                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(
                        bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;
                Bitmap scaledBitmap = BitmapFactory
                        .decodeFile(cacheFileProfileImage.getAbsolutePath(),
                                bmOptions);
                bmpImages.put(position, scaledBitmap);

                // Posting defers the rebind until after this bind returns; that rebind finds the
                // bitmap in bmpImages and takes the final else branch.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                Log.e("Image   asd", profileName + "//  " + position);

                // The anonymous listener below can only capture a final copy of the path.
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {

                    @Override
                    public void onImageDownloaded(int downloadedPosition, boolean isItDownloaded, Bitmap bmp, String urlEncripted) {
                        // Decodes from the cache path rather than from the bmp argument, so a
                        // bitmap is stored only if the file exists when the callback runs.
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(),
                                    bmOptions);
                            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(
                                    bmOptions, maxImageHeigh, maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap scaledBitmap = BitmapFactory
                                    .decodeFile(finalCacheFileProfileImage.getAbsolutePath(),
                                            bmOptions);
                            bmpImages.put(position, scaledBitmap);

                        }

                        // With nothing decoded, the image is cleared only if the holder still
                        // shows this position; otherwise the row is rebound to show the stored
                        // bitmap.
                        if (!bmpImages.containsKey(position)) {
                            if (holder.getAdapterPosition() == position) holder.imageVirtualCoach.setImageBitmap(null);
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                };
                holder.imageVirtualCoach.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // The task keeps its own reference, so clearing the field leaves the pending
                // callback intact.
                mPrivateImageProfileListener = null;
                try {
                    task.execute(data.avatarURL);
                } catch (Exception e) {

                }
            }
        } else {
            holder.imageVirtualCoach.setImageBitmap(bmpImages.get(position));
        }

    }

    public void updateRecyclerView() {
        // A zero delay still runs notifyDataSetChanged as a later message on the handler's looper
        // rather than inside the caller.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                notifyDataSetChanged();
            }
        }, 0);
    }


    @Override
    public int getItemCount() {
        int i = 0;
        try {
            i = coachModel.items.size();
        } catch (Exception e) {

        }
        return i;
    }

}
