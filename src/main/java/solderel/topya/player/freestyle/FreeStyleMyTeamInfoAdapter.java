/*
 * Shows one team's roster in a RecyclerView: current members first, then pending invitations, each
 * row with a username, organization name and avatar. onBindViewHolder maps a flat position onto
 * the two lists in the FreeStyleMyTeamItems set. Members get a green check; invitations get a
 * remind control that sends a REST call through RestApi and BackgroundWorker. Avatars come from a
 * local file named after the last URL segment, are downsampled and kept in bmpImages. Missing ones
 * are fetched with GetXMLTask, whose listener re-reads the file and updates the row only if it
 * still shows that image.
 */
package solderel.topya.player.freestyle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class FreeStyleMyTeamInfoAdapter extends RecyclerView.Adapter<FreeStyleMyTeamInfoAdapter.ViewHolder> {
    private FreeStyleMyTeamItems fansSearched;
    private int mPreviousPosition = 0;
    /**
     * Decoded avatars keyed by file name and shared by all rows, so a bitmap decoded for one row
     * is reused by any later row with the same file name.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    public HashMap<Integer, User> myMembersToInvite = new HashMap<>();
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private Dialog dialogCreate;
    private Context context;
    /**
     * The row being bound; it is reassigned on every onBindViewHolder call, so only code running
     * during that call can rely on it.
     */
    private User data;
    private MyGlobalFunctions myGlobalFunctions;
    private RestApi api;
    // Provide a suitable constructor (depends on the kind of dataset)
    public FreeStyleMyTeamInfoAdapter(Context context,FreeStyleMyTeamItems myDataset) {
        this.fansSearched = myDataset;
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

        // Members come first, followed by pending invitations
        if(position < fansSearched.members.items.size()){
            // Positions below the member count are members; with 3 members and 2 invitations,
            // positions 0 to 2 read members.items and 3 to 4 read invitations.
            data = fansSearched.members.items.get(position);
            holder.imageInvite.setImageResource(R.drawable.checked_green);
            holder.imageInvite.setVisibility(View.VISIBLE);
            holder.remindLayout.setVisibility(View.GONE);

        }else{
            // Subtracting the member count gives the invitation index: position 4 with 3 members
            // reads invitations.items.get(1).
            data = fansSearched.invitations.items.get(position-fansSearched.members.items.size());
            holder.imageInvite.setVisibility(View.GONE);
            holder.remindLayout.setVisibility(View.VISIBLE);
        }
        // A null primaryOrganization throws here; the catch writes a blank so a recycled row does
        // not keep the previous user's organization.
        try{
            holder.organizationName.setText(data.primaryOrganization.name);
        }catch (Exception ex){
            holder.organizationName.setText(" ");
        }
        // Set again on every bind, replacing the listener from the holder's previous row; the
        // handler uses the position captured at bind time, not getAdapterPosition().
        holder.imageRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the adapter to be built with an Activity as its context; any
                // other Context throws ClassCastException on click.
                api = new RestApi((Activity)context);
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {

                        // onError prints the trace and shows a toast; onComplete only casts the
                        // result to a Retrofit Response.
                        BackgroundWorker.run(context, "Loading..", new BackgroundWorker.TaskHandler() {

                            @Override
                            public void onError(Exception ex) {
                                try {
                                    ex.printStackTrace();
                                    Toast.makeText(context, "Something went wrong..", Toast.LENGTH_LONG).show();
                                    Log.d("comp","err");
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onComplete(Object result) {

                                try {
                                    Response response=(Response)result;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // Recomputes the invitation index from the captured position and
                                // runs readNotification on its resendHref with execute(), which
                                // blocks, so it must stay inside backgroundTask.
                                return api.readNotification(fansSearched.invitations.items.get(position-fansSearched.members.items.size()).resendHref).execute();

                            }
                        });

                    }
                });

            }
        });

        if (data != null) {

            holder.txtUserName.setText(data.username.toString());
        }
        String[] profileImageUrl;
        String profileName = " ";
        // The file name is the text after the last slash: an avatarURL of "a/b/pic.jpg" gives
        // "pic.jpg". A null avatarURL throws, is logged, and leaves profileName as a single space.
        try {
            profileImageUrl = data.avatarURL.split("/");
            profileName = profileImageUrl[profileImageUrl.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }
        // Uses the external files directory, falling back to internal files when storage is not
        // mounted or getExternalFilesDir returns null; the download listener re-reads this same
        // path.
        File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            if (context.getExternalFilesDir(null) == null)
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
        } else {
            cacheFileProfileImage = new File(context.getFilesDir(), profileName);
        }
        // Two-pass decode: the bounds-only pass fills the image size in bmOptions,
        // calculateInSampleSize turns it and a 100 by 100 target into inSampleSize, and the second
        // pass decodes the reduced bitmap. This runs on every bind while the file exists,
        // replacing any cached entry.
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
        // The tag records which image this holder expects, so a download that finishes after the
        // holder is rebound to another row is ignored.
        holder.imageTeamImageProfile.setTag(profileName);
        final File finalCacheFileProfileImage = cacheFileProfileImage;
        // Built fresh on each bind, capturing this bind's file, name and holder.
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
                // If no file was found, the name is missing from the cache, the image is cleared
                // and the progress bar stays visible.
                if (!bmpImages.containsKey(finaProfileImageName)) {
                    holder.imageTeamImageProfile.setImageBitmap(null);
                } else {
                    holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(finaProfileImageName));
                    holder.mProgressbar.setVisibility(View.GONE);
                }
            }
        };
        // Cache miss: clear the image, start GetXMLTask with the avatar URL, and show the progress
        // bar until the listener hides it; exceptions from execute are swallowed.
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

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Rows are members plus invitations; a null item set, list holder or list throws
        // NullPointerException, which is caught so that no rows are shown.
        try {
            return fansSearched.members.items.size()+fansSearched.invitations.items.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Views are looked up once per inflated fans_row2 layout, and the whole row forwards taps
         * to mItemClickListener.
         */
        public TextView txtUserName;
        LinearLayout remindLayout;
        public ImageView imageTeamImageProfile;
        public ProgressBar mProgressbar;
        public ImageView  imageInvite;
        public TextView imageRemind;
        public TextView organizationName;

        public ViewHolder(View v) {
            super(v);
            txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            imageTeamImageProfile = (ImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            imageInvite =(ImageView)v.findViewById(R.id.buttonInvite);
            imageRemind =(TextView) v.findViewById(R.id.buttonRemind);
            remindLayout = ((LinearLayout)v.findViewById(R.id.linearRemindFan));
            organizationName = (TextView) v.findViewById(R.id.info_text);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while an update is
            // pending, and the listener receives that value too.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }



}
