/*
 * Lists players as rows, each with an avatar, a name label and an invite icon, and adds one extra
 * row at the end that holds only a save button. Tapping a row's invite icon selects that player
 * and clears any earlier choice, and tapping it again clears the choice. The save button is
 * enabled only while a player is selected and thereIsTeamChoosen has been set true from outside
 * the adapter. Avatars are keyed by the last segment of their URL and looked up first in
 * bmpImages, then in a cache file, and otherwise fetched by GetXMLTask, whose callback decodes the
 * file and shows it if the row still carries that key.
 */
package solderel.topya.parent.profile;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.listeners.OnSaveInviteCodeListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class InviteCodesKidsAdapter extends RecyclerView.Adapter<InviteCodesKidsAdapter.ViewHolder> {

    private OnItemClickListener mItemClickListener;
    private  Context context;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private  int mPreviousPosition = 0;
    /**
     * Decoded avatars keyed by file name, shared by all rows, so two players with the same avatar
     * file name show the same bitmap; entries are added and never removed here.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    /**
     * Id of the selected player, or "-1" when no one is selected; only one player can be selected
     * at a time.
     */
    String userChoosen = "-1";
    public boolean thereIsTeamChoosen = false;
    private Dialog dialogCreate;
    OnSaveInviteCodeListener onSaveInviteCodeListener;
    private MyGlobalFunctions myGlobalFunctions;
    public ArrayList<PlayerDetailsClass> fansSearched;
    /**
     * Keeps the given list object itself rather than a copy, so later changes to it show only
     * after refreshAdapter or another notify call.
     */
    public InviteCodesKidsAdapter(Context context, OnSaveInviteCodeListener _onSaveInviteCodeListener, ArrayList<PlayerDetailsClass> myDataset) {
        onSaveInviteCodeListener = _onSaveInviteCodeListener;
        fansSearched = myDataset;
        this.context = context;
        this.myGlobalFunctions = new MyGlobalFunctions(context);
    }

    public void refreshAdapter() {
        notifyDataSetChanged();
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fans_row2, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder may still show the previous row's avatar and tag, so both are cleared
        // before anything else is bound.
        holder.imageTeamImageProfile.setImageBitmap(null);
        holder.imageTeamImageProfile.setTag(null);
        holder.txtHeader.setVisibility(View.GONE);
        try {
            // The position one past the last player is the save row that getItemCount adds.
            if(fansSearched == null || position == fansSearched.size()) {
                holder.mainRelativeLayout.setVisibility(View.GONE);
                holder.saveButton.setVisibility(View.VISIBLE);
                holder.saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Save always reports an empty string; the listener has to read the
                        // selection elsewhere.
                        onSaveInviteCodeListener.setOnSaveInviteCodeListener("");
                    }
                });
                if(userChoosen ==null || userChoosen.equalsIgnoreCase("-1") || !thereIsTeamChoosen) {
                    holder.saveButton.setEnabled(false);
                }
                else {
                    holder.saveButton.setEnabled(true);
                }

            }
            else {
                holder.mainRelativeLayout.setVisibility(View.VISIBLE);
                holder.saveButton.setVisibility(View.GONE);
                final PlayerDetailsClass data = fansSearched.get(position);
                // The icon is set on every bind because holders are reused across players.
                if(userChoosen.equalsIgnoreCase(data.getUserId())) {
                    holder.imageInvite.setImageResource(R.drawable.added_fan);
                }
                else {
                    holder.imageInvite.setImageResource(R.drawable.add_fan);
                }
                if (data != null) {

                    holder.txtUserName.setText(String.format(context.getString(R.string.lbl_add_for), data.username.toString()));
                }
                String profileName = " ";
                try {

                    // The cache key is the text after the last slash, so "a/b/pic.jpg" gives
                    // "pic.jpg"; if avatarURL is null or the split fails, the key stays " ".
                    final String[] imgNames = data.avatarURL.split("/");
                    profileName = imgNames[imgNames.length - 1];
                } catch (Exception e) {
                    Log.e("Exception ", e.toString());
                }

                /** IMAGE PROFILE **/
                File finalCacheFileProfileImage;
                // Uses the app's external files directory when storage is mounted and that
                // directory exists, otherwise internal storage.
                File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (context.getExternalFilesDir(null) == null)
                        finalCacheFileProfileImage = new File(context.getFilesDir(), profileName);
                    else
                        finalCacheFileProfileImage = cacheFileProfileImage;
                } else
                    finalCacheFileProfileImage = new File(context.getFilesDir(), profileName);
                cacheFileProfileImage = finalCacheFileProfileImage;
                if (cacheFileProfileImage.exists()) {
                    // Two-pass decode: the first pass reads only the image size, which is used to
                    // pick a sample size for a 100 by 100 target, and the second pass decodes the
                    // smaller bitmap.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile (cacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(
                            bmOptions, 100, 100);
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmpImages.put(profileName, decodedBitmap);
                }
                Log.e("Image   asd", profileName);
                final String finaProfileImageName = profileName;
                // The tag marks which image this holder is waiting for; the download callback
                // compares against it.
                holder.imageTeamImageProfile.setTag(finaProfileImageName);
                // Runs after the download and re-reads the same cache file. The image goes into
                // the holder captured at bind time only while it is still bound to this image.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imageName) {
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile (finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(
                                    bmOptions, 100, 100);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, decodedBitmap);
                        }
                        if (!finaProfileImageName.equals(holder.imageTeamImageProfile.getTag())) {
                            return;
                        }
                        if(!bmpImages.containsKey(finaProfileImageName)) {
                            holder.imageTeamImageProfile.setImageBitmap(null);
                        }
                        else {
                            holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(finaProfileImageName));
                            holder.mProgressbar.setVisibility(View.GONE);
                        }
                    }

                };

                // On a cache miss the image stays blank and the progress bar shows until the
                // download callback replaces them.
                if (!bmpImages.containsKey(profileName)) {
                    holder.imageTeamImageProfile.setImageBitmap(null);
                    GetXMLTask task = new GetXMLTask(context,mPrivateImageProfileListener, profileName);

                    try {

                        // The avatar URL is passed as the task's only argument; the file name
                        // given to the task is the same key used for the cache file.
                        task.execute(new String[]{data.avatarURL});
                    } catch (Exception e) {

                    }
                    holder.mProgressbar.setVisibility(View.VISIBLE);
                } else {
                    holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
                    holder.mProgressbar.setVisibility(View.GONE);
                }
                holder.imageInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting a different player replaces the old choice; tapping the
                        // selected player again resets the choice to "-1".
                        if(!userChoosen.equalsIgnoreCase(data.getUserId())) {
                            holder.imageInvite.setImageResource(R.drawable.added_fan);
                            userChoosen = data.getUserId();
                        }
                        else {
                            holder.imageInvite.setImageResource(R.drawable.add_fan);
                            userChoosen = "-1";
                        }
                        // A full refresh redraws every row, which resets the old selected player's
                        // icon and re-evaluates whether the save button is enabled.
                        notifyDataSetChanged();

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mPreviousPosition = position;
    }

    /**
     * Posts the refresh to the looper of the thread that calls this method, so it runs after the
     * current work on that thread finishes, even with a zero delay.
     */
    public void updateRecyclerView() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 0);
    }

    @Override
    public int getItemCount() {
        try {
            // One extra item for the save row; with a null list the NullPointerException is caught
            // and the list shows nothing.
            return  fansSearched.size() + 1;
        } catch ( NullPointerException nullEx ) {
            return 0;
        }
    }

    /**
     * Holds the views of one row; the whole row, not just the invite icon, reports clicks to the
     * item click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtUserName;
        public ImageView imageTeamImageProfile, imageInvite;
        public ProgressBar mProgressbar;
        public RelativeLayout mainRelativeLayout;
        public TextView txtHeader;
        public Button saveButton;

        public ViewHolder(View v) {
            super(v);
            txtUserName = v.findViewById(R.id.txtUserName);
            imageTeamImageProfile = v.findViewById(R.id.imageProfile);
            mProgressbar = v.findViewById(R.id.progressBar);
            imageInvite  = v.findViewById(R.id.buttonInvite);
            txtHeader  = v.findViewById(R.id.info_text);
            mainRelativeLayout  = v.findViewById(R.id.mainRelativeLayout);
            saveButton  = v.findViewById(R.id.buttonSave);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be the save row's position or -1
                // (RecyclerView.NO_POSITION) if the holder is no longer bound.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

}
