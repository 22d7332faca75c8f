/*
 * Lists fans found by a search so the user can pick whom to invite. The constructor drops the
 * signed-in user from the results by a case-insensitive username match against PreferencesManager.
 * Each bind shows a username and avatar and sets the invite icon from myMembersToInvite, which
 * taps on the icon toggle. Avatars load as in the team adapter: a local file named after the URL's
 * last segment, a downsampled decode cached in bmpImages, and a GetXMLTask download whose listener
 * updates the row only if its tag still matches.
 */
package solderel.topya.player.freestyle;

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

import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class InviteMembersAdapter extends RecyclerView.Adapter<InviteMembersAdapter.ViewHolder> {
    /**
     * This field refers to the object the caller passed in, so the constructor's removal also
     * changes the caller's list.
     */
    public PlayerFansSearch fansSearched;
    private int mPreviousPosition = 0;
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    /**
     * Selected fans keyed by getUserId(); the map outlives rebinding and recycling, so it, not the
     * icon, holds the selection.
     */
    public HashMap<String, User> myMembersToInvite = new HashMap<>();
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private Dialog dialogCreate;
    private Context context;

    private MyGlobalFunctions myGlobalFunctions;
    // Provide a suitable constructor (depends on the kind of dataset)
    public InviteMembersAdapter(Context context,PlayerFansSearch myDataset) {
        this.fansSearched = myDataset;
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
        // Remove the current user from the list of invitable fans
        try {
            String myUserName = PreferencesManager.getInstance(context).getUsername();
            for(int i=0;i<fansSearched.items.size();i++)
            {
                try{
                    if(fansSearched.items.get(i).user.username.equalsIgnoreCase(myUserName))
                    {
                        fansSearched.items.remove(i);
                        break;
                    }
                }catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fans_row2, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.imageTeamImageProfile.setImageBitmap(null);
        holder.txtHeader.setVisibility(View.GONE);

        final User data;

        data = fansSearched.items.get(position).user;
        // Recycled holders keep their last icon, so it is reset from the selection map on each
        // bind; a null user gets the add icon.
        if(data != null && myMembersToInvite.containsKey(data.getUserId()))
            holder.imageInvite.setImageResource(R.drawable.checked_green);
        else
            holder.imageInvite.setImageResource(R.drawable.add_fan);
        if (data != null) {

            holder.txtUserName.setText(data.username.toString());
        }
        String[] profileImageUrl;
        String profileName = " ";
        try {
            // The text after the last slash becomes the file name ("a/b/pic.jpg" gives "pic.jpg");
            // a null avatarURL leaves it as a single space.
            profileImageUrl = data.avatarURL.split("/");
            profileName = profileImageUrl[profileImageUrl.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }
        File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (context.getExternalFilesDir(null) == null)
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
        } else {
            cacheFileProfileImage = new File(context.getFilesDir(), profileName);
        }
        // The bounds-only decode gives calculateInSampleSize the image size for a 100 by 100
        // target, and the second decode applies that inSampleSize.
        if (cacheFileProfileImage.exists()) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
            int scaleFactor = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
            bmpImages.put(profileName, bitmap);
        }
        Log.e("Image   asd", profileName);

        final String finaProfileImageName = profileName;
        // Lets a late download recognise that this holder now shows a different image and leave it
        // alone.
        holder.imageTeamImageProfile.setTag(finaProfileImageName);
        final File finalCacheFileProfileImage = cacheFileProfileImage;
        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int position, boolean downloaded, Bitmap bitmap, String imageName) {
                if (finalCacheFileProfileImage.exists()) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    Bitmap bitmap2 = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                    int scaleFactor = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inJustDecodeBounds = false;
                    bitmap2 = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmpImages.put(finaProfileImageName, bitmap2);
                }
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
        // On a cache miss the download starts and the progress bar stays visible until the
        // listener finds the decoded bitmap.
        if (!bmpImages.containsKey(profileName)) {
            holder.imageTeamImageProfile.setImageBitmap(null);
            GetXMLTask getProfileImage = new GetXMLTask(context, mPrivateImageProfileListener, profileName);
            try {
                getProfileImage.execute(data.avatarURL);
            } catch (Exception e) {
            }
            holder.mProgressbar.setVisibility(View.VISIBLE);
        } else {
            holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }
        // The first tap stores the User under its id and shows the check; the next tap removes it
        // and restores the add icon. A null user throws NullPointerException here.
        holder.imageInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!myMembersToInvite.containsKey(data.getUserId())){
                    holder.imageInvite.setImageResource(R.drawable.checked_green);
                    myMembersToInvite.put(data.getUserId(), data);
                }
                else{
                    holder.imageInvite.setImageResource(R.drawable.add_fan);
                    myMembersToInvite.remove(data.getUserId());

                }
            }
        });
        mPreviousPosition = position;
    }
    /**
     * Posts notifyDataSetChanged with zero delay to the looper of the calling thread, so the full
     * refresh runs after the current call returns; that thread must have a Looper.
     */
    public void updateRecyclerView(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 0);

    }
    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null result set or item list gives zero rows instead of an exception.
        try {
            return fansSearched.items.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtUserName;
        public ImageView imageTeamImageProfile;
        public ProgressBar mProgressbar;
        public ImageView  imageInvite;
        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            imageTeamImageProfile = (ImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            imageInvite =(ImageView)v.findViewById(R.id.buttonInvite);
            txtHeader = ((TextView)v.findViewById(R.id.info_text));
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() may be RecyclerView.NO_POSITION (-1) during a pending update,
            // and that value is passed on.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }



}
