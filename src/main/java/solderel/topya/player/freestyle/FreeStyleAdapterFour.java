/*
 * Binds a paged list of teams to rows, each showing the team name, win, loss and draw counts,
 * member count, a team picture and up to four member or invited-player avatars with names. Binding
 * reads one team into the shared data field, fills the text views, then resolves each picture
 * through the in-memory bmpImages map, then a disk file, then a GetXMLTask download. After a
 * picture is decoded into the map, the row is rebound and finds it there. In selection mode a row
 * button either hands the team back to a challenge screen or sends a join request and then opens
 * the joined challenge. Reaching the last row asks the LoadMoreItemsInTheList callback for another
 * page.
 */
package solderel.topya.player.freestyle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.PlayerFansSearch;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class FreeStyleAdapterFour extends RecyclerView.Adapter<FreeStyleAdapterFour.ViewHolder> {
    private OnItemClickListener mItemClickListener;
    private LoadMoreItemsInTheList loadMoreItemsInTheList;
    private int mPreviousPosition = 0;
    /**
     * Backing list for the adapter; rows are read from its items list by position, and a null
     * model or items list makes getItemCount report zero rows.
     */
    public FreeStyleMyTeamModel freeStyleMyTeamModel;
    private Context context;
    MyGlobalFunctions myGlobalFunctions;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Decoded pictures keyed by team image name or member avatar ID, shared by every row so a
     * picture decoded once is reused on later binds; nothing in this class removes entries.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private ImageDoneDownloadingListener mPrivateImageFriendsListener;
    private FreeStyleMyTeamItems freeStyleMyTeamItems;
    /**
     * Team bound most recently; onBindViewHolder replaces it on each call and
     * downloadTumbnailImage reads it, so that method gives correct results only when called right
     * after the bind that set it.
     */
    private FreeStyleMyTeamItems data;
    /**
     * Set by the host before binding; when true every row shows the select button and gets a click
     * handler chosen by fromWhere.
     */
    public boolean letMeSelectATeam = false;
    /**
     * Selects the button behaviour in selection mode: "createChallenge", "createTeamChallenge" or
     * "joinChallenge" are the values the click handlers compare against, and any other value gives
     * a handler that does nothing.
     */
    public String fromWhere = "";
    private Dialog dialogCreate;
    Activity activity;
    private RestApi api;

    /**
     * The activity backs the RestApi, background worker, toasts and the join flow's finish, while
     * context is used for storage folders, intents and the selection flows' finish, where it is
     * cast to Activity.
     */
    public FreeStyleAdapterFour(Activity activity, Context context, LoadMoreItemsInTheList loadMoreItemsInTheList, FreeStyleMyTeamModel list) {
        this.freeStyleMyTeamModel = list;
        this.context = context;
        this.loadMoreItemsInTheList = loadMoreItemsInTheList;
        this.myGlobalFunctions = new MyGlobalFunctions(context);
        this.activity = activity;
        api = new RestApi(activity);
    }

    /**
     * The listener receives whole-row clicks from ViewHolder.onClick; with none set, row clicks
     * are ignored.
     */
    public void SetOnItemClickListener(final  OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.freestyle_row4, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A fresh item is assigned first so that, if the lookup below throws, the rest of this
        // bind reads that empty item instead of the team from an earlier bind.
        data = new FreeStyleMyTeamItems();
        try {
            data = freeStyleMyTeamModel.items.get(position);
            holder.txtHeader.setText(data.teamName);
        } catch (Exception e) {

        }
        // Each field sits in its own try, so a null sub-object clears only its own TextView and
        // leaves the other views alone. Concatenating with "" passes a String. A bare
        // int given to setText would be treated as a string resource id.
        try {
            holder.txtWins.setText(data.wins.count + "");
        } catch (Exception e) {
            holder.txtWins.setText("");

        }
        try {
            holder.txtLosses.setText(data.losses.count + "");
        } catch (Exception e) {
            holder.txtLosses.setText("");

        }
        try {
            holder.txtDraws.setText(data.draws.count + "");
        } catch (Exception e) {
            holder.txtDraws.setText("");

        }
        try {
            holder.txtMembersCount.setText(data.teamSize + "");
        }catch (Exception e){

        }

        // Only in selection mode does the button appear and get a listener; outside it the button
        // is left as the layout or a previous bind set it.
        if (letMeSelectATeam) {
            holder.selectTeamBtn.setVisibility(View.VISIBLE);
            // Every mode except joinChallenge only passes the chosen team to another screen
            // locally; joinChallenge sends a server request first, handled in the else branch.
            if (!fromWhere.equals("joinChallenge")) {
                holder.selectTeamBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chosen team goes to a static setter on the create-challenge screen,
                        // then this screen closes; a failure in the setter is swallowed and the
                        // screen still closes.
                        if (fromWhere.equals("createChallenge")) {
                            try {
                                FreeStyleCreateChallengeActivity.setChallengeName(freeStyleMyTeamModel.items.get(position));
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }

                            ((Activity) context).finish();
                        } else if (fromWhere.equals("createTeamChallenge")) {
                            // The team is passed as an extra to a new create-challenge screen
                            // tagged with its origin, and this screen is closed so Back does not
                            // return to the picker.
                            Intent i = new Intent(context, FreeStyleCreateChallengeActivity.class);
                            i.putExtra("SELECTED_TEAM", freeStyleMyTeamModel.items.get(position));
                            i.putExtra("WHERE_FROM", "createTeamChallenge");
                            context.startActivity(i);
                            ((Activity) context).finish();
                        } else if (fromWhere.equals("joinChallenge")) {
                            try {
                                FreeStyleChallengeFragmentOneInfoActivity.setSelectedTeam(freeStyleMyTeamModel.items.get(position));
                            } catch (Exception e) {
                                e.getLocalizedMessage();
                            }
                            ((Activity) context).finish();
                        }
                    }
                });
            } else {
                holder.selectTeamBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The join work is handed to api.checkInternet as a Runnable, so the
                        // request is started only through that check.
                        api.checkInternet(new Runnable() {
                            @Override
                            public void run() {
                                // BackgroundWorker runs backgroundTask off the UI and then calls
                                // onComplete with its return value, or onError if it threw.
                                BackgroundWorker.run(activity, "Sending..",new BackgroundWorker.TaskHandler(){
                                    @Override
                                    public void onError(Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                        Log.d("comp", "err");
                                        activity.finish();
                                    }

                                    @Override
                                    public void onComplete(Object result) {
                                        try {
                                            // The result is the Retrofit Response returned by
                                            // backgroundTask; only its status code and error body
                                            // are read here, never its body.
                                            Response<PlayerFansSearch> res=(Response)result;
                                            // A 400 carries a JSON error body whose "message"
                                            // field, if present, is shown; otherwise a generic
                                            // error string is shown, and the screen stays open.
                                            if(res.code()==400)
                                            {
                                                JSONObject obj=new JSONObject(res.errorBody().string());
                                                if(obj.has("message"))
                                                {
                                                    Toast.makeText(activity,obj.getString("message"),Toast.LENGTH_SHORT).show();

                                                }
                                                else
                                                {
                                                    Toast.makeText(activity,activity.getString(R.string.error_message),Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                            else if(res.code()==200||res.code()==204)
                                            {
                                                // On 200 or 204 the joined challenge is fetched
                                                // again by its href id; any other status code ends
                                                // the flow with no message.
                                                getChallenge(FreeStyleChallengeFragmentOneInfoActivity.currentChallenge.getHrefId());
                                            }
                                        }catch (Exception e){
                                            Toast.makeText(activity,activity.getString(R.string.error_message),Toast.LENGTH_SHORT).show();

                                        }

                                    }

                                    @Override
                                    public Object backgroundTask() throws Exception {
                                        // Runs synchronously on the worker thread with execute(),
                                        // joining the current challenge with this row's team href;
                                        // position is captured from the bind that created this
                                        // listener.
                                        return api.joinChallenge(FreeStyleChallengeFragmentOneInfoActivity.currentChallenge.getHrefId(), freeStyleMyTeamModel.items.get(position).href).execute();
                                    }


                                });
                            }
                        });
                    }
                });

            }
        }

        // The team picture is cleared before the lookup so a recycled row never shows the previous
        // team's picture while the new one loads.
        holder.imageMyTeam.setImageBitmap(null);
        downloadTumbnailImage(holder, position);

        // All four member avatars are cleared and hidden first; each slot becomes visible only
        // when its bitmap is found in bmpImages below.
        holder.imageMyTeamMember1.setImageBitmap(null);
        holder.imageMyTeamMember1.setVisibility(View.INVISIBLE);

        holder.imageMyTeamMember2.setImageBitmap(null);
        holder.imageMyTeamMember2.setVisibility(View.INVISIBLE);


        holder.imageMyTeamMember3.setImageBitmap(null);
        holder.imageMyTeamMember3.setVisibility(View.INVISIBLE);

        holder.imageMyTeamMember4.setImageBitmap(null);
        holder.imageMyTeamMember4.setVisibility(View.INVISIBLE);

        try {
            // The first name slot comes only from members, with no fallback to invitations, so a
            // team with no members leaves it blank.
            holder.txtimageMyTeamMember1.setText(data.members.items.get(0).username + "");
        }catch (Exception e){
            holder.txtimageMyTeamMember1.setText("");
        }

        try {
            // Slots two to four fall back to invitations past the end of members: with one member,
            // slot two reads invitations index 1 - 1 = 0; with no members it reads index 1.
            holder.txtimageMyTeamMember2.setText(data.members.items.get(1).username + "");
        }catch (Exception e){
            try {
                holder.txtimageMyTeamMember2.setText(data.invitations.items.get(1-data.members.items.size()).username + "");
            }catch (Exception w){
                holder.txtimageMyTeamMember2.setText("");
            }
        }

        try {
            holder.txtimageMyTeamMember3.setText(data.members.items.get(2).username + "");
        }catch (Exception e){
            try {
                holder.txtimageMyTeamMember3.setText(data.invitations.items.get(2-data.members.items.size()).username + "");
            }catch (Exception w){
                holder.txtimageMyTeamMember3.setText("");
            }
        }

        try {
            holder.txtimageMyTeamMember4.setText(data.members.items.get(3).username + "");
        }catch (Exception e){
            try {
                holder.txtimageMyTeamMember4.setText(data.invitations.items.get(3-data.members.items.size()).username + "");
            }catch (Exception w){
                holder.txtimageMyTeamMember4.setText("");
            }
        }
        holder.imageMyTeamMember1.setImageBitmap(null);
        String profileName = "";
        try {

            // A cached avatar is shown at once; otherwise downloadFriendsImages fills the cache
            // and triggers a rebind, which then takes this branch.
            profileName = data.members.items.get(0).getAvatarID();
            if (!bmpImages.containsKey(profileName)) {
                downloadFriendsImages(profileName, data, holder, position, 0);
            } else {
                holder.imageMyTeamMember1.setImageBitmap(bmpImages.get(profileName));
                holder.imageMyTeamMember1.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            holder.imageMyTeamMember1.setImageBitmap(null);
            holder.imageMyTeamMember1.setVisibility(View.INVISIBLE);

        }

        holder.imageMyTeamMember2.setImageBitmap(null);
        // Alpha is reset to opaque because a recycled row may still carry the faded value set for
        // an invitation in an earlier bind.
        holder.imageMyTeamMember2.setAlpha(1.0f);
        try {

            profileName = data.members.items.get(1).getAvatarID();
            if (!bmpImages.containsKey(profileName)) {
                downloadFriendsImages(profileName, data, holder, position, 1);
            } else {
                holder.imageMyTeamMember2.setImageBitmap(bmpImages.get(profileName));
                holder.imageMyTeamMember2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Slots filled from invitations are drawn at 0.2 alpha, so invited players appear
            // faded beside actual members.
            holder.imageMyTeamMember2.setAlpha(0.2f);
            try {

                // Same offset as the name slot: with no members, slot two uses invitations index
                // 1, and with two or more members the index is negative, get throws, and the slot
                // stays hidden.
                profileName = data.invitations.items.get(1-data.members.items.size()).getAvatarID();
                if (!bmpImages.containsKey(profileName)) {
                    downloadFriendsImages(profileName, data, holder, position, 1);
                } else {
                    holder.imageMyTeamMember2.setImageBitmap(bmpImages.get(profileName));
                    holder.imageMyTeamMember2.setVisibility(View.VISIBLE);
                }
            } catch (Exception w) {
                holder.imageMyTeamMember2.setImageBitmap(null);
                holder.imageMyTeamMember2.setVisibility(View.INVISIBLE);

            }

        }
        holder.imageMyTeamMember3.setAlpha(1.0f);
        holder.imageMyTeamMember3.setImageBitmap(null);
        try {

            profileName = data.members.items.get(2).getAvatarID();
            if (!bmpImages.containsKey(profileName)) {
                downloadFriendsImages(profileName, data, holder, position, 2);
            } else {
                holder.imageMyTeamMember3.setImageBitmap(bmpImages.get(profileName));
                holder.imageMyTeamMember3.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            holder.imageMyTeamMember3.setAlpha(0.2f);
            try {

                profileName = data.invitations.items.get(2 - data.members.items.size()).getAvatarID();
                if (!bmpImages.containsKey(profileName)) {
                    downloadFriendsImages(profileName, data, holder, position, 2);
                } else {
                    holder.imageMyTeamMember3.setImageBitmap(bmpImages.get(profileName));
                    holder.imageMyTeamMember3.setVisibility(View.VISIBLE);
                }
            } catch (Exception w) {
                holder.imageMyTeamMember3.setImageBitmap(null);
                holder.imageMyTeamMember3.setVisibility(View.INVISIBLE);
            }
        }
        holder.imageMyTeamMember4.setAlpha(1.0f);
        try {
            profileName = data.members.items.get(3).getAvatarID();
            if (!bmpImages.containsKey(profileName)) {
                downloadFriendsImages(profileName, data, holder, position, 3);
            } else {
                holder.imageMyTeamMember4.setImageBitmap(bmpImages.get(profileName));
                holder.imageMyTeamMember4.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            holder.imageMyTeamMember4.setAlpha(0.2f);
            try {

                profileName = data.invitations.items.get(3 - data.members.items.size()).getAvatarID();
                if (!bmpImages.containsKey(profileName)) {
                    downloadFriendsImages(profileName, data, holder, position, 3);
                } else {
                    holder.imageMyTeamMember4.setImageBitmap(bmpImages.get(profileName));
                    holder.imageMyTeamMember4.setVisibility(View.VISIBLE);
                }
            } catch (Exception w) {
                holder.imageMyTeamMember4.setImageBitmap(null);
                holder.imageMyTeamMember4.setVisibility(View.INVISIBLE);
            }
        }

        // Binding the final row requests the next page: with 10 items, binding position 9
        // satisfies 9 >= 10 - 1 and calls loadMore.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheList.loadMore("last Item " + position);
        }
    }

    /**
     * Fetches one challenge by href id through the same internet check and background worker as
     * the join flow; only a 200 opens it, and a 400 shows the server message or a generic error.
     */
    private void getChallenge(final String hrefId)
    {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(activity, "Loading Challenge..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Toast.makeText(activity, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        }catch (Exception createE){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<ChallengeClass> res=(Response)result;
                            if(res.code()==400)
                            {
                                JSONObject obj=new JSONObject(res.errorBody().string());
                                if(obj.has("message"))
                                {
                                    Toast.makeText(activity,obj.getString("message"),Toast.LENGTH_SHORT).show();

                                }
                                else
                                {
                                    Toast.makeText(activity,activity.getString(R.string.error_message),Toast.LENGTH_SHORT).show();
                                }

                            }
                            else if(res.code()==200)
                            {
                                // On success the challenge body opens in the info screen, and this
                                // screen then closes.
                                Toast.makeText(activity, "Joined", Toast.LENGTH_SHORT).show();

                                Intent i = new Intent(activity, FreeStyleChallengeInfoActivity.class);
                                i.putExtra("EXTRA_CHALLENGE", res.body());
                                activity.startActivity(i);
                                // The caller sees the join as
                                // successful once this screen finishes.
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();

                                // The two fragments are reached through static instances, each
                                // refreshed only when it currently exists.
                                if (FreeStyleFragmentOne.getInstance() != null) {
                                    FreeStyleFragmentOne.getInstance().refreshRecyclerView();
                                }
                                if (FreeStyleFragmentThree.getInstance() != null) {
                                    FreeStyleFragmentThree.getInstance().refreshRecyclerView("");
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Executes synchronously on the worker thread; the Response object is
                        // passed unchanged to onComplete.
                        return api.getChallengewithId(hrefId).execute();
                    }
                });
            }
        });
    }
    /**
     * Shows the team picture, loading it from bmpImages, else from a disk file named after the
     * image, else by downloading data.teamImageUrl; the download and file-decode paths end with a
     * rebind of this position.
     */
    public void downloadTumbnailImage(final ViewHolder holder, final int position) {
        String profileName = null;
        try {
            // A failure reading the image name logs and returns, leaving the picture empty for
            // this bind.
            profileName = data.getImageName();
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
            return;
        }
        holder.imageMyTeam.setImageBitmap(null);
        // On a map miss the disk is checked before downloading, so a picture saved by an earlier
        // run decodes without a network request.
        if (!bmpImages.containsKey(profileName)) {

            // The file lives in the app's external files folder when storage is mounted and that
            // folder exists, and in the internal files folder otherwise.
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
                // A bounds-only decode reads the image's width and height without allocating
                // pixels, so the sample size can be chosen before the real decode.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                // If you want to set a max width and height
                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                // The second decode uses the sample size computed for a 100 by 100 target and
                // produces the bitmap stored in the map.
                bmOptions.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmpImages.put(profileName, decodedBitmap);
                // The change notification is posted to the Handler instead of being sent now, so
                // it runs after this bind returns; the rebind then finds the bitmap in bmpImages.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                // Called by GetXMLTask when its download finishes; it decodes only from the disk
                // file, ignoring the bitmap argument, so the file must exist by then.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int taskPosition, boolean wasItDownloaded, Bitmap bmp, String imageToBeDownloadedName) {


                        // If the file is present it is decoded the same way as above and cached
                        // under the image name captured at bind time.
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            // If you want to set a max width and height
                            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, decodedBitmap);
                        }
                        // With the picture now in the map the row is rebound; if it is still
                        // missing the view stays empty and no retry is made.
                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            holder.imageMyTeam.setImageBitmap(null);
                        } else {
                            notifyItemChanged(position);
                        }
                    }
                };
                holder.imageMyTeam.setImageBitmap(null);
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                // The task keeps its own reference to the listener, so the field only carries it
                // until the task is built.
                mPrivateImageProfileListener = null;
                try {
                    // The URL comes from the shared data field at this moment, which matches the
                    // team bound by the bind that called this method.
                    task.execute(data.teamImageUrl);
                } catch (Exception e) {

                }
            }

        } else {
            // A cache hit is shown at once without touching the disk or the network.
            holder.imageMyTeam.setImageBitmap(bmpImages.get(profileName));
        }
    }

    /**
     * This loads one member or invitation avatar into the slot given by teamMember (0 to 3). It
     * uses the disk cache when present and starts a GetXMLTask otherwise. The download URL is
     * taken from members[teamMember], or from the matching invitation past the members list.
     */
    public void downloadFriendsImages(String profileName, final FreeStyleMyTeamItems data, final ViewHolder holder, final int position, final int teamMember) {
        // Same folder choice as the team picture: external files when mounted and available,
        // internal files otherwise.
        File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (context.getExternalFilesDir(null) == null) {
                cacheFileProfileImage = new File(context.getFilesDir(), profileName);
            }
        } else {
            cacheFileProfileImage = new File(context.getFilesDir(), profileName);
        }
        // A file on disk is decoded at a 100 by 100 target, cached, and the row rebound through a
        // posted notification, as for the team picture.
        if (cacheFileProfileImage.exists()) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
            // If you want to set a max width and height
            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
            bmOptions.inJustDecodeBounds = false;
            Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
            bmpImages.put(profileName, decodedBitmap);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        } else {
            final String finaProfileImageName = profileName;
            final File finalCacheFileProfileImage = cacheFileProfileImage;
            // The listener checks the file after the download, caches it, and rebinds; if nothing
            // was cached it clears and hides only the slot given by teamMember.
            mPrivateImageFriendsListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(int taskPosition, boolean wasItDownloaded, Bitmap bmp, String imageToBeDownloadedName) {
                    if (finalCacheFileProfileImage.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                        // If you want to set a max width and height
                        bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                        bmpImages.put(finaProfileImageName, decodedBitmap);
                    }
                    // Indexes outside 0 to 3 match no slot and change nothing.
                    if (!bmpImages.containsKey(finaProfileImageName)) {
                        switch (teamMember) {
                            case 0:
                                holder.imageMyTeamMember1.setImageBitmap(null);
                                holder.imageMyTeamMember1.setVisibility(View.INVISIBLE);

                                break;
                            case 1:
                                holder.imageMyTeamMember2.setImageBitmap(null);
                                holder.imageMyTeamMember2.setVisibility(View.INVISIBLE);

                                break;
                            case 2:
                                holder.imageMyTeamMember3.setImageBitmap(null);
                                holder.imageMyTeamMember3.setVisibility(View.INVISIBLE);

                                break;
                            case 3:
                                holder.imageMyTeamMember4.setImageBitmap(null);
                                holder.imageMyTeamMember4.setVisibility(View.INVISIBLE);

                                break;
                            default:
                                break;
                        }

                    } else {
                        notifyItemChanged(position);
                    }
                }
            };
            // The slot is hidden until the rebind shows the downloaded avatar, so a recycled row
            // never shows another player's face.
            switch (teamMember) {
                case 0:
                    holder.imageMyTeamMember1.setImageBitmap(null);
                    holder.imageMyTeamMember1.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.imageMyTeamMember2.setImageBitmap(null);
                    holder.imageMyTeamMember2.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.imageMyTeamMember3.setImageBitmap(null);
                    holder.imageMyTeamMember3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    holder.imageMyTeamMember4.setImageBitmap(null);
                    holder.imageMyTeamMember4.setVisibility(View.INVISIBLE);
                    break;

                default:
                    break;

            }
            GetXMLTask task = new GetXMLTask(position, context, mPrivateImageFriendsListener, profileName);
            mPrivateImageFriendsListener = null;
            try {
                // Indexes below the member count read members; the rest read invitations shifted
                // by that count: with two members, teamMember 3 downloads invitations index 3 - 2
                // = 1. A failing lookup is swallowed and no download starts.
                task.execute(teamMember < data.members.items.size() ? data.members.items.get(teamMember).avatarURL : data.invitations.items.get(teamMember - data.members.items.size()).avatarURL);
            }catch (Exception e){

            }

        }

    }



    /**
     * Appends each new team in order and ignores a null or empty list; no change notification is
     * sent here, so new rows appear only after the caller notifies the adapter.
     */
    public void addItemsToAdapter(ArrayList<FreeStyleMyTeamItems> newItems) {
        if (newItems != null && newItems.size() > 0) {
            for (int i = 0; i < newItems.size(); i++) {
                freeStyleMyTeamModel.items.add(newItems.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Any failure reading the list size, such as a null model, yields zero rows instead of an
        // exception.
        int i = 0;
        try {
            i = freeStyleMyTeamModel.items.size();
        } catch (Exception e) {

        }

        return i;
    }


    /**
     * Holds the views of one row, found once when the row is created, and forwards clicks on the
     * whole row to the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;
        public TextView txtWins;
        public TextView txtLosses;
        public TextView txtDraws;
        public ImageView imageMyTeam;
        public ImageView imageMyTeamMember1;
        public ImageView imageMyTeamMember2;
        public ImageView imageMyTeamMember3;
        public ImageView imageMyTeamMember4;
        public TextView txtimageMyTeamMember1;
        public TextView txtimageMyTeamMember2;
        public TextView txtimageMyTeamMember3;
        public TextView txtimageMyTeamMember4;
        public Button selectTeamBtn;
        public TextView txtMembersCount;
        public ViewHolder(View v) {
            super(v);
            txtHeader = (TextView) v.findViewById(R.id.txtHeader);
            this.txtWins = (TextView) v.findViewById(R.id.txtWins);
            this.txtLosses = (TextView) v.findViewById(R.id.txtLosses);
            this.txtDraws = (TextView) v.findViewById(R.id.txtDraws);
            this.imageMyTeam = (ImageView) v.findViewById(R.id.imageMyTeam);
            this.imageMyTeamMember1 = (ImageView) v.findViewById(R.id.imagefriends1);
            this.imageMyTeamMember2 = (ImageView) v.findViewById(R.id.imagefriends2);
            this.imageMyTeamMember3 = (ImageView) v.findViewById(R.id.imagefriends3);
            this.imageMyTeamMember4 = (ImageView) v.findViewById(R.id.imagefriends4);
            this.txtimageMyTeamMember1 = (TextView) v.findViewById(R.id.txtimagefriends1);
            this.txtimageMyTeamMember2 = (TextView) v.findViewById(R.id.txtimagefriends2);
            this.txtimageMyTeamMember3 = (TextView) v.findViewById(R.id.txtimagefriends3);
            this.txtimageMyTeamMember4 = (TextView) v.findViewById(R.id.txtimagefriends4);
            this.selectTeamBtn = (Button) v.findViewById(R.id.select_team_btn);
            this.txtMembersCount = (TextView) v.findViewById(R.id.members_count);
            // The holder itself handles clicks on the whole row; the select button has its own
            // listener set during binding.
            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which can be
            // RecyclerView.NO_POSITION while a pending removal is being laid out.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
