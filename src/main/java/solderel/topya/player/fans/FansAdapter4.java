/*
 * Binds a list of searched fans to rows, each showing a username, a downsampled avatar and an add
 * or remove button chosen from server-supplied actions. For an avatar, the adapter takes the last
 * segment of the avatar URL as a key. It then looks in the shared bmpImages map and in a cache
 * file under that name, and starts a GetXMLTask download only when both miss. The download
 * listener decodes the finished file into the map and updates the row only if the row's image tag
 * still names that file. Button clicks post or delete the action's href through RestApi inside
 * checkInternet and BackgroundWorker, and on success remove that action from the item's list.
 */
package solderel.topya.player.fans;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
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

import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class FansAdapter4 extends RecyclerView.Adapter<FansAdapter4.ViewHolder> {
    private PlayerFansSearch fansSearched;
    private Context context;
    private int mPreviousPosition = 0;
    /**
     * Avatar bitmaps keyed by file name, shared by every row and by the download listeners. Rows
     * whose URLs end in the same segment share one entry, and entries are never removed here. A
     * key may map to null when decoding fails, which still counts as present and shows no image.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    /**
     * Overwritten on each bind with the user of the row being bound, so it only holds the most
     * recently bound row's user.
     */
    private User data;
    private AlertDialog alertDialog;

    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private Dialog dialogCreate;
    private MyGlobalFunctions myGlobalFunctions;
    private RestApi api;
    /**
     * Set on each bind to the bound item's own action list, not a copy.
     */
    ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> actions;
    private String role;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtUserName;
        public ImageView imageTeamImageProfile;
        public LinearLayout linearAddFan,linearRemoveFan;
        public ProgressBar mProgressbar;

        /**
         * Views come from the fans_row2 layout. A click anywhere on the row goes to onClick, while
         * the add and remove buttons get their own listeners in onBindViewHolder.
         */
        public ViewHolder(View v) {
            super(v);
            txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            imageTeamImageProfile = (ImageView) v.findViewById(R.id.imageProfile);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            linearAddFan = (LinearLayout) v.findViewById(R.id.linearAddFan);
            linearRemoveFan = (LinearLayout) v.findViewById(R.id.linearRemoveFan);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the click lands while
                // the adapter's data is being updated, so listeners should check it.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        // Replaces any earlier listener; passing null turns row clicks into no-ops.
        this.mItemClickListener = mItemClickListener;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public FansAdapter4(Context context, PlayerFansSearch myDataset) {
        // The dataset is held by reference, so later changes to its items list show up on the next
        // bind or getItemCount call.
        fansSearched = myDataset;
        this.context = context;
        myGlobalFunctions = new MyGlobalFunctions(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        api = new RestApi((Activity) context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_row2, parent, false);
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Cleared first so a recycled view does not briefly show the previous row's avatar.
        holder.imageTeamImageProfile.setImageBitmap(null);

        data = fansSearched.items.get(position).user;

        // A null user clears the username text. The avatar lookup below then throws, and
        // the exception is caught.
        if (data != null) {
            try {
                holder.txtUserName.setText(data.username);
            } catch (Exception e) {
                holder.txtUserName.setText("");
            }
        } else {
            holder.txtUserName.setText("");
        }

        // Stays " " when the user or avatarURL is null. For "a/b/pic.jpg" it becomes "pic.jpg".
        // For "a/b/" it becomes "b", because split drops trailing empty strings.
        String profileName = " ";

        try {
            String[] imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        /*
         * Profile image
         */

        File imageFile = null;

        // getExternalFilesDir can return null. File with a null parent then names just the file,
        // which the check below replaces with the internal files directory.
        imageFile = new File(context.getExternalFilesDir(null), profileName);

        // Checks if external storage is available for read and write
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            if (context.getExternalFilesDir(null) == null) {
                // fall back to the internal files directory
                imageFile = new File(context.getFilesDir(), profileName);
            }
        } else {
            // external storage can't be used, so use the internal files directory
            imageFile = new File(context.getFilesDir(), profileName);
        }

        // Decoding runs on every bind while the file exists, even if the map already has the key.
        // That refreshes the entry and means a download starts only when no cached file exists.
        if (imageFile.exists()) { //the image was already downloaded so decode it from disk and display it

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);
            // The first pass only read the image bounds. The sample size picked for a 100 by 100
            // target makes the second pass decode a smaller bitmap. For example, a value of 4
            // decodes a quarter of the width and height.
            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
            bmOptions.inJustDecodeBounds = false;
            Bitmap bmpImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bmOptions);

            bmpImages.put(profileName, bmpImage);
        }

        // the final variables and values to put on the helper class instance

        Log.e("Image   asd", profileName);
        final String finaProfileImageName = profileName;
        final File finalCacheFileProfileImage = imageFile;
        // The tag records which image this holder currently expects. A recycled holder gets a new
        // tag on its next bind, and the listener below checks it.
        holder.imageTeamImageProfile.setTag(profileName);
        // Sets the image on the holder captured at bind time, if it is still bound to this image,
        // and hides its progress bar.
        // When the file is missing and the map has no entry, the image is cleared and the progress
        // bar hidden.
        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int index, boolean IsItDownloaded,
                                          Bitmap result, String imageName) {

                //after downloading we prepare it and save it in our map with the image name as key
                if (finalCacheFileProfileImage.exists()) { //the image was downloaded just now so decode it from disk for display
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap bmpImage = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmpImages.put(finaProfileImageName, bmpImage);
                }

                // The holder was rebound to another image while this download ran. The bitmap
                // stays in the map for a later bind, but this holder's view is left alone.
                if (!finaProfileImageName.equals(holder.imageTeamImageProfile.getTag())) {
                    return;
                }

                // check if thre is an image to be displayed if not default is null
                if (bmpImages.containsKey(finaProfileImageName)) {
                    holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(finaProfileImageName));
                    holder.mProgressbar.setVisibility(View.GONE);
                } else {
                    holder.imageTeamImageProfile.setImageBitmap(null);
                    holder.mProgressbar.setVisibility(View.GONE);
                }
            }
        };

        // Taken only when no cached file was found. For a null user, profileName is " " and
        // data.avatarURL throws inside the try, so the progress bar is hidden again.
        if (!(bmpImages.containsKey(profileName))) {

            holder.imageTeamImageProfile.setImageBitmap(null);
            GetXMLTask task = new GetXMLTask(context, mPrivateImageProfileListener, profileName);
            // Shown before execute so the failure path can hide it.
            holder.mProgressbar.setVisibility(View.VISIBLE);
            try {
                task.execute(new String[]{data.avatarURL});
            } catch (Exception ex) {
                Log.e("Exception ", ex.toString());
                holder.mProgressbar.setVisibility(View.GONE);
            }
        } else {
            holder.imageTeamImageProfile.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }

        actions = new ArrayList<>();
        // Buttons start hidden and the loop below re-decides them for each action. A "Request" or
        // "Unfollow" action counts only when its requestMethod is non-null.
        actions = fansSearched.items.get(position).actions;
        PlayerFansSearch.PlayerFansSearchData.ActionsClass localActionRequest = null;
        holder.linearAddFan.setVisibility(View.GONE);
        holder.linearRemoveFan.setVisibility(View.GONE);
        // the last action decides which button is shown and what it sends
        if (actions != null && actions.size() > 0) {
            // Each pass overwrites both visibilities and localActionRequest. For [Unfollow,
            // Request] the add button shows and the Request is sent. For [Request, other] both
            // buttons hide and the captured action is the other one.
            for (int i=0;i<actions.size();i++){
                String name = actions.get(i).name;
                 if (name.equalsIgnoreCase("Request") && actions.get(i).requestMethod!=null) {
                    holder.linearAddFan.setVisibility(View.VISIBLE);
                     holder.linearRemoveFan.setVisibility(View.GONE);
                }
                else if(name.equalsIgnoreCase("Unfollow") && actions.get(i).requestMethod!=null){

                     holder.linearAddFan.setVisibility(View.GONE);
                     holder.linearRemoveFan.setVisibility(View.VISIBLE);
                 }else {
                     holder.linearAddFan.setVisibility(View.GONE);
                     holder.linearRemoveFan.setVisibility(View.GONE);
                 }
                localActionRequest = actions.get(i);
            }
        } else {
            holder.linearAddFan.setVisibility(View.GONE);
            holder.linearRemoveFan.setVisibility(View.GONE);
        }
        // Final copies let the click listeners capture this bind's action and list, not the fields
        // the next bind will overwrite.
        final PlayerFansSearch.PlayerFansSearchData.ActionsClass finalLocalActionRequest = localActionRequest;
        final ArrayList<PlayerFansSearch.PlayerFansSearchData.ActionsClass> finalActions = actions;
        holder.linearAddFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalLocalActionRequest != null){
                    // The captured action is checked again at click time. If it is not a usable
                    // Request, the button is only hidden.
                    if (finalLocalActionRequest.name.equalsIgnoreCase("Request") && finalLocalActionRequest.requestMethod!=null) {
                        api.checkInternet(new Runnable() {

                            @Override
                            public void run() {
                                // The request runs only inside the runnable handed to
                                // checkInternet. BackgroundWorker runs backgroundTask and then
                                // reports to onComplete or onError.
                                BackgroundWorker.run(context, "Sending Request..", new BackgroundWorker.TaskHandler() {

                                    @Override
                                    public void onError(Exception e) {
                                        try {
                                            e.printStackTrace();
                                            // On an error the add button is hidden, even though
                                            // the action stays in the list.
                                            holder.linearAddFan.setVisibility(View.GONE);
                                            Log.d("comp", "err");
                                        } catch (Exception error) {
                                        }
                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        try {
                                            Response response = (Response) result;
                                            // An unsuccessful HTTP status shows a toast and
                                            // returns early, leaving the button visible so the
                                            // user can retry.
                                            if (!response.isSuccess()) {
                                                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // Removal mutates the item's own action list. If the
                                            // result cannot be cast to Response, the exception is
                                            // caught and the button is still hidden.
                                            finalActions.remove(finalLocalActionRequest);
                                        } catch (Exception e) {

                                        }
                                        // Hidden after a successful response; the action is dropped
                                        // from the model so a rebind does not show it again.
                                        holder.linearAddFan.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public Object backgroundTask() throws Exception {
                                        // The captured action's href is sent as a POST, and the
                                        // synchronous execute blocks the background thread until
                                        // the server answers.
                                        return api.postRequestMethod(finalLocalActionRequest.href).execute();
                                    }
                                });
                            }
                        });

                    }
                    else {
                        // Hides the button when the captured action is not a usable Request.
                        holder.linearAddFan.setVisibility(View.GONE);
                    }
                }
            }
        });


        holder.linearRemoveFan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalLocalActionRequest != null){
                    // Same flow as the add button, but it needs an "Unfollow" action and sends a
                    // DELETE.
                    if (finalLocalActionRequest.name.equalsIgnoreCase("Unfollow") && finalLocalActionRequest.requestMethod!=null) {
                        api.checkInternet(new Runnable() {

                            @Override
                            public void run() {
                                BackgroundWorker.run(context, "Sending Request..", new BackgroundWorker.TaskHandler() {

                                    @Override
                                    public void onError(Exception e) {
                                        try {
                                            e.printStackTrace();
                                            // Unlike the add path, an error keeps the remove
                                            // button visible and only shows a toast.
                                            Toast.makeText(context, "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                            Log.d("comp", "err");
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        try {
                                            Response response = (Response) result;
                                            // A failed status leaves both the button and the
                                            // action in place.
                                            if (!response.isSuccess()) {
                                                Toast.makeText(context, "Something went wrong..", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // On success the Unfollow action is dropped from the
                                            // model list, so the button stays hidden after a
                                            // rebind.
                                            finalActions.remove(finalLocalActionRequest);
                                        } catch (Exception e) {
                                        }
                                        // Hidden after a successful response.
                                        holder.linearRemoveFan.setVisibility(View.GONE);
                                    }


                                    @Override
                                    public Object backgroundTask() throws Exception {
                                        // Sends a DELETE to the captured action's href.
                                        return api.deleteRequestMethod(finalLocalActionRequest.href).execute();
                                    }
                                });
                            }
                        });
                    }
                    else {
                        holder.linearRemoveFan.setVisibility(View.GONE);
                    }
                }
            }
        });
        mPreviousPosition = position;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Returns 0 when the dataset or its items list is null, which renders an empty list and
        // skips onBindViewHolder.
        int size = 0;
        try {
            size = fansSearched.items.size();
        } catch (NullPointerException e) {
        }
        return size;
    }
}
