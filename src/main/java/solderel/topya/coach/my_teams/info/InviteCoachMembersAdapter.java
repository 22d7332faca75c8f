/*
 * Binds the users in a CoachesToInviteModel to rows that show a username, an avatar and an invite
 * toggle, recording the toggled users in myMembersToInvite keyed by user id. Avatars are stored as
 * files named after the last path segment of the avatar URL, decoded at reduced size and kept in
 * bmpImages under that name. When no cached copy exists, a GetXMLTask is started with the URL and
 * a listener. The listener re-reads the file and fills the row only if the row still expects that
 * image. Whole-row clicks go to the registered OnItemClickListener.
 */
package solderel.topya.coach.my_teams.info;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.CoachesToInviteModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class InviteCoachMembersAdapter extends RecyclerView.Adapter<InviteCoachMembersAdapter.ViewHolder> {
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private int mPreviousPosition = 0;

    public CoachesToInviteModel fansSearched;
    /**
     * Decoded avatars keyed by file name, shared by every row, so users with the same file name
     * share one bitmap.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    /**
     * Selected users keyed by user id; because this lives on the adapter and not the holder,
     * rebinding a recycled row restores its checked icon.
     */
    public HashMap<String, User> myMembersToInvite = new HashMap<>();

    private Dialog dialogCreate;
    private Context context;
    private MyGlobalFunctions myGlobalFunctions;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtUserName;
        public ImageView imageTeamImageProfile;
        public ProgressBar mProgressbar;
        public ImageView imageInvite;
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);

            txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            imageTeamImageProfile = (ImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            imageInvite = (ImageView) v.findViewById(R.id.buttonInvite);
            txtHeader = (TextView) v.findViewById(R.id.info_text);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // Reports the adapter position at click time rather than the bound position, so it
                // stays correct after items move.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public InviteCoachMembersAdapter(Context context, CoachesToInviteModel myDataset) {
        fansSearched = myDataset;
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fans_row2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Holders are recycled, so the previous row's avatar and header state are cleared before
        // binding new data.
        holder.imageTeamImageProfile.setImageBitmap(null);
        holder.txtHeader.setVisibility(View.GONE);
        final User data = fansSearched.items.get(position);
        if (myMembersToInvite.containsKey(data.getUserId())) {
            holder.imageInvite.setImageResource(R.drawable.checked_green);
        } else {
            holder.imageInvite.setImageResource(R.drawable.add_fan);
        }

        if (data != null) {
            holder.txtUserName.setText(data.username.toString());
        }
        // Falls back to a single space when avatarURL is null and split throws; "a/b/pic.jpg"
        // yields "pic.jpg".
        String profileName = " ";
        try {
            String imgNames[] = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception ex) {
            Log.e("Exception ", ex.toString());
        }
        // Prefers the app's external files directory and switches to internal storage when
        // external storage is not mounted or has no app directory.
        File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (context.getExternalFilesDir(null) == null) {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }
        } else {
            cacheFileProfileImage = new File(context.getFilesDir(), profileName);
        }

        if (cacheFileProfileImage.exists()) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // First pass reads only the image bounds, so calculateInSampleSize can pick a sample
            // size for a 100x100 target before the real decode.
            bmOptions.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

            bmOptions.inJustDecodeBounds = false;
            Bitmap sampledBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
            bmpImages.put(profileName, sampledBitmap);
        }

        Log.e("Image   asd", profileName);
        final String finaProfileImageName = profileName;
        // The tag marks which avatar this holder currently expects; the download callback compares
        // against it to detect recycling.
        holder.imageTeamImageProfile.setTag(finaProfileImageName);

        final File finalCacheFileProfileImage = cacheFileProfileImage;
        // Reassigned on every bind; each task receives the instance created for its own row, so
        // later binds do not redirect earlier callbacks.
        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmaptem, String imgName) {

                // Reloads from the cache file instead of using the bitmap argument, so the image
                // only appears once the file exists.
                if (finalCacheFileProfileImage.exists()) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                    bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);

                    bmOptions.inJustDecodeBounds = false;
                    Bitmap sampledBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmpImages.put(finaProfileImageName, sampledBitmap);
                }

                // If the holder was rebound to a different avatar while the task ran, the bitmap
                // stays cached but is not shown in this row.
                if (!finaProfileImageName.equals(holder.imageTeamImageProfile.getTag())) {
                    return;
                }

                if (!bmpImages.containsKey(finaProfileImageName)) {
                    holder.imageTeamImageProfile.setImageBitmap(null);
                } else {
                    holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(finaProfileImageName));
                    holder.mProgressbar.setVisibility(View.GONE);
                }
            }
        };

        // Only uncached avatars start a task; the progress bar stays visible until the matching
        // callback or a later bind with a cached bitmap hides it.
        if (!bmpImages.containsKey(profileName)) {
            holder.imageTeamImageProfile.setImageBitmap(null);
            GetXMLTask task = new GetXMLTask(context, mPrivateImageProfileListener, profileName);
            try {
                task.execute(data.avatarURL);
            } catch (Exception ex) {

            }
            holder.mProgressbar.setVisibility(View.VISIBLE);
        } else {
            holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }

        // Set again on every bind so the click handler captures this position's user rather than
        // the holder's earlier one.
        holder.imageInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!myMembersToInvite.containsKey(data.getUserId())) {
                    holder.imageInvite.setImageResource(R.drawable.checked_green);
                    myMembersToInvite.put(data.getUserId(), data);
                } else {
                    holder.imageInvite.setImageResource(R.drawable.add_fan);
                    myMembersToInvite.remove(data.getUserId());
                }
            }
        });

        mPreviousPosition = position;
    }

    public void updateRecyclerView() {
        // A Handler made with no arguments is tied to the calling thread's Looper, and even with
        // zero delay the refresh runs on a later pass of that loop instead of inside the caller's
        // stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 0);
    }

    @Override
    public int getItemCount() {
        // A null model or item list counts as zero rows, so the list renders empty instead of
        // failing.
        int count = 0;
        try {
            count = fansSearched.items.size();
        } catch (NullPointerException exc) {
        }
        return count;
    }
}
