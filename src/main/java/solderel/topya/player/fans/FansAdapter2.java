/*
 * Binds a list of fan users to rows that show an avatar, an organization name, a username and
 * add-fan or remove-fan buttons. Avatars are cached in memory by file name. They are otherwise
 * decoded down-sampled from a disk file, or downloaded with GetXMLTask, and the row is then
 * rebound so it reads from the cache. Each row's buttons come from the item's action list, and a
 * tap sends a POST or DELETE through RestApi inside BackgroundWorker after an internet check.
 * Binding the last row asks the load-more listener for the next page.
 */
package solderel.topya.player.fans;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.FansOfModel;
import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

/**
 * The adapter reads the item list of the FansOfModel passed to its constructor. changeItems swaps
 * that model's list and redraws every row.
 */
public class FansAdapter2 extends RecyclerView.Adapter<FansAdapter2.ViewHolder> {

    private MyGlobalFunctions myGlobalFunctions;
    private Context context;
    private int mPreviousPosition = 0;
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    LoadMoreItemsInTheList loadMoreItemsInTheListListener;
    private Dialog dialogCreate;
    private Activity activity;
    private RestApi api;
    /**
     * Avatar bitmaps keyed by the last path segment of the avatar URL. Nothing in this class
     * removes entries, so they live as long as the adapter.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();

    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        public TextView txtHeader;
        public ImageView imageTeamImageProfile;
        public ProgressBar mProgressbar;
        public TextView txtUsername;
        public LinearLayout linearAddFan, linearRemoveFan;

        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            imageTeamImageProfile = (ImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar)v.findViewById(R.id.progressBar);
            txtUsername = (TextView)v.findViewById(R.id.txtUserName);
            linearAddFan = (LinearLayout)v.findViewById(R.id.linearAddFan);
            linearRemoveFan = (LinearLayout)v.findViewById(R.id.linearRemoveFan);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private FansOfModel fansOfList;

    /**
     * context must be an Activity because it is cast to one here for RestApi, toasts and
     * BackgroundWorker, or construction throws ClassCastException.
     */
    public FansAdapter2(Context context, LoadMoreItemsInTheList loadMoreItemsInTheListListener, FansOfModel myDataset) {
        fansOfList = myDataset;
        this.context = context;
        this.myGlobalFunctions = new MyGlobalFunctions(context);
        this.activity = (Activity)context;
        api = new RestApi(activity);
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FansAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fans_row2, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Starts from an empty User and a one-space name. If the item or avatar URL is missing,
        // the caught exception leaves one or both defaults in place, and the rest of the bind uses
        // them.
        User data = new User();
        String profileName = " ";
        try {
            data = fansOfList.items.get(position).user;
            // The image file name is the last URL segment, for example "a/b/photo.jpg" gives
            // "photo.jpg". This name is both the cache key and the disk file name.
            String[] imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e1) {
            Log.e("Exception ", e1.toString());
        }
        final String finaProfileImageName;

        // Clears whatever image a recycled holder still shows, so a reused row never briefly shows
        // another user's avatar while this one loads.
        holder.imageTeamImageProfile.setImageBitmap(null);
        if (!bmpImages.containsKey(profileName)) {
            // Uses the app's external files directory when storage is mounted and that directory
            // exists, and otherwise the internal files directory.
            File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (context.getExternalFilesDir(null) == null)
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            } else {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }

            if (cacheFileProfileImage.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // First pass reads only the image dimensions. They are used to pick a sampling
                // factor aimed at 100 by 100, so the second decode loads a smaller bitmap.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                bmOptions.inJustDecodeBounds = false;
                Bitmap sampledBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                bmpImages.put(profileName, sampledBitmap);
                // RecyclerView does not allow notifyItemChanged during a bind, so the call is
                // posted to run afterwards. The rebind then takes the cache branch and shows the
                // bitmap.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                Log.e("Image   asd", profileName + "//  " + position);
                finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // Runs when the download finishes. It decodes the file if it now exists and
                // rebinds the row once the cache holds the image. If the file never appeared, it
                // blanks the image and hides the spinner.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int pos, boolean isDownloaded, Bitmap bmp, String imgName) {
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap sampledBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, sampledBitmap);
                        }

                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            holder.imageTeamImageProfile.setImageBitmap(null);
                            holder.mProgressbar.setVisibility(View.GONE);
                        } else {
                            notifyItemChanged(position);
                        }
                    }

                };
                holder.imageTeamImageProfile.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // The listener has already been passed to the task's constructor, so clearing the
                // field here does not detach it from this download.
                mPrivateImageProfileListener = null;
                try {
                    // Any exception from starting the task is swallowed, and the spinner below is
                    // still shown.
                    task.execute(new String[]{data.avatarURL});
                } catch (Exception e) {
                }
                // The spinner stays visible until the download callback rebinds the row or hides
                // it.
                holder.mProgressbar.setVisibility(View.VISIBLE);
            }
        } else {

            holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }

        if (data.primaryOrganization != null) {
            holder.txtHeader.setText(data.primaryOrganization.name);
        } else {
            holder.txtHeader.setText("");
        }

        try {
            Log.d("usernamee", data.username + "//" + fansOfList.items.get(position).user.username
            +"//-> " + position);

            holder.txtUsername.setText(data.username);
        }catch (NullPointerException ex){
            holder.txtUsername.setText("");
        }
         // Both buttons start hidden on every bind, so a recycled row never keeps the previous
         // user's button.
         holder.linearAddFan.setVisibility(View.GONE);
        holder.linearRemoveFan.setVisibility(View.GONE);
        PlayerFansSearch.PlayerFansSearchData.ActionsClass localActionRequest = null;
        if(fansOfList.items.get(position).actions != null){
            ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions = fansOfList.items.get(position).actions;
            // Stops at the first action named Request or Unfollow that has a request method.
            // Request shows the add button and Unfollow shows the remove button. For example,
            // actions [Share, Unfollow] end with only the remove button shown.
            for(int i = 0 ; i < actions.size(); i++){
                String name = actions.get(i).name;
                if (name.equalsIgnoreCase("Request") && actions.get(i).requestMethod != null) {
                    localActionRequest = actions.get(i);
                    holder.linearAddFan.setVisibility(View.VISIBLE);
                    holder.linearRemoveFan.setVisibility(View.GONE);
                    break;
                }else if (name.equalsIgnoreCase("Unfollow") && actions.get(i).requestMethod != null) {
                    localActionRequest = actions.get(i);
                    holder.linearAddFan.setVisibility(View.GONE);
                    holder.linearRemoveFan.setVisibility(View.VISIBLE);
                    break;
                }else{
                    holder.linearAddFan.setVisibility(View.GONE);
                    holder.linearRemoveFan.setVisibility(View.GONE);
                }
            }
        }else{
            holder.linearAddFan.setVisibility(View.GONE);
            holder.linearRemoveFan.setVisibility(View.GONE);
        }
        // Copied to a final local so the click handlers below capture the action chosen for this
        // bind.
        final PlayerFansSearch.PlayerFansSearchData.ActionsClass finalLocalActionRequest = localActionRequest;

        // Re-checks the captured action, then POSTs to its href. Completion hides both buttons
        // when the response succeeds; an error status or an error only shows a toast.
        holder.linearAddFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalLocalActionRequest != null)
                    if (finalLocalActionRequest.name.equalsIgnoreCase("Request") && finalLocalActionRequest.requestMethod != null) {
                            api.checkInternet(new Runnable() {
                                @Override
                                public void run() {
                                    BackgroundWorker.run(activity, "Sending Request..", new BackgroundWorker.TaskHandler() {
                                        @Override
                                        public void onError(Exception ex) {
                                            try {
                                                ex.printStackTrace();
                                                Toast.makeText(activity, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                                Log.d("comp", "err");
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onComplete(Object result) {
                                            Response response = null;
                                            try {
                                                response = (Response) result;
                                            } catch (Exception e) {
                                            }
                                            if (response != null && !response.isSuccess()) {
                                                Toast.makeText(activity, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            holder.linearAddFan.setVisibility(View.GONE);
                                            holder.linearRemoveFan.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public Object backgroundTask() throws Exception {
                                            return api.postRequestMethod(finalLocalActionRequest.href).execute();
                                        }
                                    });
                                }

                            });
                    }else{
                        holder.linearAddFan.setVisibility(View.GONE);
                        holder.linearRemoveFan.setVisibility(View.GONE);
                    }
            }
        });

        // Re-checks that the captured action is an Unfollow and then sends DELETE to its href.
        // Completion hides the remove button whatever the response status, and an error only shows
        // a toast.
        holder.linearRemoveFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalLocalActionRequest != null)
                    if (finalLocalActionRequest.name.equalsIgnoreCase("Unfollow") && finalLocalActionRequest.requestMethod != null) {
                        api.checkInternet(new Runnable() {
                            @Override
                            public void run() {
                                BackgroundWorker.run(activity, "Sending Request..", new BackgroundWorker.TaskHandler() {
                                    @Override
                                    public void onError(Exception ex) {
                                        try {
                                            ex.printStackTrace();
                                            Toast.makeText(activity, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                            Log.d("comp", "err");
                                        } catch (Exception e) {
                                        }
                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        Response response;
                                        try {
                                            response = (Response) result;
                                        } catch (Exception e) {
                                        }
                                        holder.linearRemoveFan.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public Object backgroundTask() throws Exception {
                                        return api.deleteRequestMethod(finalLocalActionRequest.href).execute();
                                    }
                                });
                            }

                        });
                    }else{
                        holder.linearRemoveFan.setVisibility(View.GONE);
                    }
            }
        });
        // True only for the last position, for example position 19 when there are 20 items. It
        // fires on every bind of that row, including the rebinds posted after an avatar loads.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheListListener.loadMore("last Item " + position);
        }
        mPreviousPosition = position;

    }

    public void addItemsToAdapter(ArrayList<FansOfModel.FansOfMeItemObject> list) {

    }

    /**
     * Replaces the item list inside the model object given to the constructor, so the change is
     * visible to anyone else holding that model. Every row is then redrawn.
     */
    public void changeItems(ArrayList<FansOfModel.FansOfMeItemObject> fansOfList) {
        this.fansOfList.items = fansOfList;
        this.notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null model or null item list is treated as an empty list.
        try {
            return fansOfList.items.size();
        } catch (Exception ex) {
            return 0;
        }

    }

}
