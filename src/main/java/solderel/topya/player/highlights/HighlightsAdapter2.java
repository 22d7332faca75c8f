/*
 * Binds a list of head-to-head challenge highlights into RecyclerView rows. Each row shows the
 * challenge name, both teams' names and thumbnails, a trophy for the winning side, view and
 * high-five counts, a fan-visibility lock and a nested horizontal list of high-fivers. Thumbnails
 * are looked up in three places in turn: the in-memory bmpImages map keyed by image name, then a
 * file of that name in app storage, then a GetXMLTask download whose callback reloads the file and
 * calls notifyItemChanged, so the next bind reads from the map. Taps on the lock, the friends
 * toggle and the thumbnails update the bound item and its on-screen counts at once. They then send
 * the matching RestApi call through BackgroundWorker after an internet check, and binding the last
 * row asks the load-more listener for more data.
 */
package solderel.topya.player.highlights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.PlayerHighlightsChallengeData;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.MenageBitmapHashListFromadapter;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.fans.FeedAdapterHeighFivesAdapter;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

/**
 * Implements the download callback and the bitmap-map interface, so avatar tasks and the nested
 * high-fives adapter share one name-to-Bitmap cache with the rows.
 */
public class HighlightsAdapter2 extends RecyclerView.Adapter<HighlightsAdapter2.ViewHolder> implements ImageDoneDownloadingListener, MenageBitmapHashListFromadapter {
    /**
     * Backing list. Rows read and write items by position straight from this list, and changeItems
     * replaces the reference with the caller's list.
     */
    private ArrayList<PlayerHighlightsChallengeData> playerHighlightsChallengeDatas;
    private Context context;
    /**
     * Current user, assigned in the ViewHolder constructor rather than here. onBindViewHolder
     * compares its username to each high-fiver, and the API calls send its user ID, so a holder
     * must have been built before either runs.
     */
    private User localUser;
    private MyGlobalFunctions myGlobalFunctions;


    /* Avatars images*/
    ArrayList<CircleImageView> highFivesPicturesList;


    private int mPreviousPosition = 0;
    LoadMoreItemsInTheList loadMoreItemsInTheListListener;
    /**
     * Replaced on each bind that misses the cache. Each listener keeps its own captured file,
     * name, holder and position, so these fields only point at the most recent ones.
     */
    private ImageDoneDownloadingListener mPrivateRowHomeTeamListener, mPrivateRowAwayTeamListener;


    /**
     * Cache keyed by image name: thumbnail names for rows and avatar IDs for high-fivers. Entries
     * are only added or replaced in this class, never removed, and the map lives as long as the
     * adapter.
     */
    private HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();

    private OnItemClickListener mItemClickListener;
    private RestApi api;
    public RecyclerView.LayoutManager mLayoutManager;


    // Provide a suitable constructor (depends on the kind of dataset)
    public HighlightsAdapter2(Context context, LoadMoreItemsInTheList loadMoreItemsInTheListListener, ArrayList<PlayerHighlightsChallengeData> myDataset) {
        this.playerHighlightsChallengeDatas = myDataset;
        this.context = context;
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;
        myGlobalFunctions = new MyGlobalFunctions(context);
        // The cast requires the context passed in to be an Activity; any other Context throws
        // ClassCastException here.
        api = new RestApi((Activity) this.context);
    }

    /**
     * Callback for avatar downloads started by imageDownload. It stores the bitmap under its name
     * only; the position and flag are not used and no row is refreshed.
     */
    public void onImageDownloaded(final int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
        bmpImages.put(imgName, bitmap);
    }

    @Override
    public boolean ifBitmapListContains(String name) {

        // These cache accessors let any holder of this adapter, such as the nested adapter built
        // in onBindViewHolder, check and reuse bitmaps before downloading.
        return bmpImages.containsKey(name);
    }

    public Bitmap getBitmapFromTheList(String name) {
        return bmpImages.get(name);
    }

    public void putBitmapItTheList(String name, Bitmap bitmap) {
        // Overwrites any bitmap already stored under the same name.
        bmpImages.put(name, bitmap);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        // Stored for ViewHolder.onClick; while it is null, row taps do nothing.
        this.mItemClickListener = mItemClickListener;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public HighlightsAdapter2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlights_row2, parent, false);
        // Listeners set here are attached once per holder rather than per bind, so they touch only
        // this holder's views and capture no item position.
        final ViewHolder vh = new ViewHolder(v);
        vh.shareLinearView.setVisibility(View.GONE);
        vh.friendsLinearView.setVisibility(View.GONE);


        vh.shareLinearView.setVisibility(View.GONE);
        vh.friendsLinearView.setVisibility(View.GONE);
        // Opening the share panel hides the friends panel first, so at most one panel is open; a
        // second tap on the share button closes it.
        vh.openShareLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vh.friendsLinearView.setVisibility(View.GONE);
                if (vh.shareLinearView.getVisibility() == View.VISIBLE) {
                    vh.shareLinearView.setVisibility(View.GONE);
                } else {
                    vh.shareLinearView.setVisibility(View.VISIBLE);
                }
            }
        });


        vh.mRecyclerView.setHasFixedSize(true);

        // Each holder needs its own LayoutManager because one can be attached to only a single
        // RecyclerView; the public field ends up pointing at the last one created.
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        vh.mRecyclerView.setLayoutManager(mLayoutManager);

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - replace the contents of the view with that element
        holder.shareLinearView.setVisibility(View.GONE);
        // A recycled holder may still show a panel left open for another item, so both panels are
        // closed on each bind.
        holder.friendsLinearView.setVisibility(View.GONE);
        // Recreated empty on each bind and shared by all rows; imageDownload reads its slots by
        // index.
        highFivesPicturesList = new ArrayList<CircleImageView>();
        final PlayerHighlightsChallengeData data = playerHighlightsChallengeDatas.get(position);

        // haveHighFived is recomputed from the server list on each bind: reset to false with gray
        // styling, then set true with blue styling at the first high-five whose username matches
        // localUser. Example: high-fives by users a, b and the local user c stop the loop at index
        // 2 and turn the row blue.
        data.haveHighFived = false;
        holder.txtCountHighFives.setTextColor(context.getResources().getColor(R.color.darker_gray));
        holder.highFivesIcon.setImageResource(R.drawable.high_five_gray);
        for (int i = 0; i < data.highFives.items.size(); i++) {

            if (data.highFives.items.get(i).user.username.equals(localUser.username)) {
                data.haveHighFived = true;
                holder.txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                holder.highFivesIcon.setImageResource(R.drawable.high_five_blue);
                break;
            }
        }


        try{
            // An unlocked icon means fans can see the highlight and the coach lock means they
            // cannot; the catch falls back to the unlocked icon.
            if(data.isViewableToFans)
                holder.iconLock.setImageResource(R.drawable.gray_unlock);
            else
                holder.iconLock.setImageResource(R.drawable.coach_lock);
        }catch (Exception e)
        {
            holder.iconLock.setImageResource(R.drawable.gray_unlock);
        }


        // Toggles locally before the server call: the item's flag and the icon flip at once, then
        // setViewableToFans sends the new value. If the request fails, only a toast is shown and
        // the local flag stays flipped.
        holder.iconLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    if(data.isViewableToFans)
                    {
                        // Writes through the list at the bound position, which is the same object
                        // as data unless the list changed after this bind.
                        playerHighlightsChallengeDatas.get(position).isViewableToFans=false;
                        holder.iconLock.setImageResource(R.drawable.coach_lock);
                        setViewableToFans(position,false);
                    }
                    else
                    {
                        playerHighlightsChallengeDatas.get(position).isViewableToFans=true;
                        holder.iconLock.setImageResource(R.drawable.gray_unlock);
                        setViewableToFans(position,true);
                    }
                }
                catch (Exception e){}



            }
        });




        // If the chain below throws, this placeholder stays as the cache key, and the download at
        // the execute call hits the same failure and is caught.
        String imageHomeTeam = " ";

        try{
        // Uses the last thumbnail. An empty list makes size() - 1 equal -1, so get throws and the
        // catch keeps the placeholder name.
        imageHomeTeam = data.challenge.homeTeam.video.thumbnails.get(data.challenge.homeTeam.video.thumbnails.size() - 1).getImageName();
        }catch (Exception e)
        {
            Log.e("Exception ", e.toString());
        }
        try {
            // Each text is set in its own try, so a missing value leaves only that view unchanged
            // without stopping the bind. That view can then still show text from a recycled row.
            holder.txtChallengeName.setText(data.challenge.name);
        } catch (Exception e) {
        }
        try {
            holder.viewsCount.setText(data.views.count);
        } catch (Exception e) {
        }
        try {
            holder.highFivesCount.setText(data.highFives.count);
        } catch (Exception e) {
        }
        try {
            holder.txtCountHighFives.setText(data.highFives.count);
        } catch (Exception e) {
        }


        try {
            // Only the exact outcome HomeTeamWon shows the home trophy and Draw shows none. Any
            // other value shows the away trophy, and a null outcome throws into the catch, which
            // hides both.
            if (data.challenge.outcome.equals("HomeTeamWon")) {
                holder.homeTeamWin.setVisibility(View.VISIBLE);
                holder.homeTeamWin.setImageResource(R.drawable.icon_small_trophy);
                holder.awayTeamWin.setVisibility(View.GONE);
            } else if (data.challenge.outcome.equals("Draw")) {
                holder.homeTeamWin.setVisibility(View.GONE);
                holder.awayTeamWin.setVisibility(View.GONE);

            } else {
                holder.homeTeamWin.setVisibility(View.GONE);
                holder.awayTeamWin.setVisibility(View.VISIBLE);
                holder.awayTeamWin.setImageResource(R.drawable.icon_small_trophy);
            }
        } catch (Exception e) {
            holder.homeTeamWin.setVisibility(View.GONE);
            holder.awayTeamWin.setVisibility(View.GONE);
        }


        try {
            holder.nameHomeTeam.setText(data.challenge.homeTeam.teamName);
        } catch (Exception e) {
        }


        // Opens the high-five dialog activity with the row's item as a Serializable extra. If the
        // lookup or cast fails, an empty data object is sent instead, so the activity still
        // starts.
        holder.layoutstartHighFiveDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, HighlightsHighFivesAndShareDialogActivity.class);
                i.putExtra("dialog", "highfive");
                i.putExtra("type", "challenge");
                try {

                    i.putExtra("HIGHFIVE_DATA", (Serializable) playerHighlightsChallengeDatas.get(position));
                } catch (Exception e) {
                    i.putExtra("HIGHFIVE_DATA", new PlayerHighlightsChallengeData());
                }
                context.startActivity(i);
            }
        });

        // Cleared first so a recycled holder does not show the previous item's thumbnail while
        // this one loads.
        holder.imageHomeTeam.setImageBitmap(null);


        if (!bmpImages.containsKey(imageHomeTeam)) {
            File cacheFileHomeTeam;
            /* Use external storage if it is mounted, internal storage otherwise */
            String state = Environment.getExternalStorageState();
            // getExternalFilesDir can return null even when storage reports mounted, so the
            // internal files directory is used in that case too.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                cacheFileHomeTeam = new File(context.getExternalFilesDir(null), imageHomeTeam);
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileHomeTeam = new File(context.getFilesDir(), imageHomeTeam);
                }
            } else {
                cacheFileHomeTeam = new File(context.getFilesDir(), imageHomeTeam);
            }
            if (cacheFileHomeTeam.exists()) {
                // Two-pass decode: the bounds-only pass reads the image size,
                // calculateInSampleSize turns it into inSampleSize for a 100x100 target, and the
                // second pass decodes the reduced bitmap. With an inSampleSize of 4, an 800x600
                // file decodes to 200x150.
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileHomeTeam.getAbsolutePath(), bmOptions);
                //scale
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                bmOptions.inJustDecodeBounds = false;
                Bitmap cachedBitmap = BitmapFactory.decodeFile(cacheFileHomeTeam.getAbsolutePath(), bmOptions);
                // decodeFile returns null for an unreadable file. That null is still stored, so
                // containsKey turns true and later binds take the cache-hit branch.
                bmpImages.put(imageHomeTeam, cachedBitmap);
                // The refresh is posted rather than called directly because RecyclerView rejects
                // change notifications while it is computing layout, which includes a bind. The
                // rebind then finds the name in the map. This block does not return, so a download
                // is also started after a disk hit.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            }


            final String finaBadgeName = imageHomeTeam;
            final File finalCacheFileHomeTeam = cacheFileHomeTeam;
            // The callback reloads the file from disk instead of using the bitmap it is handed, so
            // it needs the file to exist under the same name when it fires. If the file is there,
            // the row is refreshed; if not, the thumbnail is cleared only while the holder still
            // shows this position.
            mPrivateRowHomeTeamListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(final int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                    if (finalCacheFileHomeTeam.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileHomeTeam.getAbsolutePath(), bmOptions);
                        //scale
                        bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap cachedBitmap = BitmapFactory.decodeFile(finalCacheFileHomeTeam.getAbsolutePath(), bmOptions);
                        bmpImages.put(finaBadgeName, cachedBitmap);
                    }
                    if (!bmpImages.containsKey(finaBadgeName)) {

                        // The position check skips holders that were recycled for another item
                        // between the start and the end of the download.
                        if (holder.getAdapterPosition() == position)
                            holder.imageHomeTeam.setImageBitmap(null);
                    } else {
                        // Uses the position captured at bind time, so items inserted or removed in
                        // the meantime make another row rebind.
                        notifyItemChanged(position);
                    }
                }
            };

            holder.imageHomeTeam.setImageBitmap(null);
            // The task gets this row's callback and the name to file the image under; execute gets
            // the URL of the same last thumbnail that gave the name.
            GetXMLTask mTask = new GetXMLTask(context, mPrivateRowHomeTeamListener, imageHomeTeam);
            try {
                mTask.execute(data.challenge.homeTeam.video.thumbnails.get(data.challenge.homeTeam.video.thumbnails.size() - 1).mediaUrl);
            } catch (Exception e) {
            }
        } else {
            holder.imageHomeTeam.setImageBitmap(bmpImages.get(imageHomeTeam));
        }

        /**away team*/
        String imageAwayTeam = " ";

        try {
            // The away team follows the same cache, disk and download steps as the home team, with
            // its own captured file, name and callback.
            imageAwayTeam = data.challenge.awayTeam.video.thumbnails.get(data.challenge.awayTeam.video.thumbnails.size() - 1).getImageName();
            }catch (Exception e)
        {
            Log.e("Exception ", e.toString());
        }
        try {
            holder.nameAwayTeam.setText(data.challenge.awayTeam.teamName);
        } catch (Exception e) {
        }

        if (!bmpImages.containsKey(imageAwayTeam)) {
            File cacheFileAwayTeam;
            /* Use external storage if it is mounted, internal storage otherwise */
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                cacheFileAwayTeam = new File(context.getExternalFilesDir(null), imageAwayTeam);
                if (context.getExternalFilesDir(null) == null) {
                    cacheFileAwayTeam = new File(context.getFilesDir(), imageAwayTeam);
                }
            } else {
                cacheFileAwayTeam = new File(context.getFilesDir(), imageAwayTeam);
            }
            if (cacheFileAwayTeam.exists()) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileAwayTeam.getAbsolutePath(), bmOptions);
                //scale
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                bmOptions.inJustDecodeBounds = false;
                Bitmap cachedBitmap = BitmapFactory.decodeFile(cacheFileAwayTeam.getAbsolutePath(), bmOptions);
                bmpImages.put(imageAwayTeam, cachedBitmap);
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            }


            final String finaImageVideoName = imageAwayTeam;
            final File finalCacheFileAwayTeam = cacheFileAwayTeam;
            // This callback mirrors the home one: it reloads from the captured file, refreshes the
            // row on a hit, and clears the image only if the holder still shows this position.
            mPrivateRowAwayTeamListener = new ImageDoneDownloadingListener() {
                @Override
                public void onImageDownloaded(final int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                    if (finalCacheFileAwayTeam.exists()) {
                        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(finalCacheFileAwayTeam.getAbsolutePath(), bmOptions);
                        //scale
                        bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                        bmOptions.inJustDecodeBounds = false;
                        Bitmap cachedBitmap = BitmapFactory.decodeFile(finalCacheFileAwayTeam.getAbsolutePath(), bmOptions);
                        bmpImages.put(finaImageVideoName, cachedBitmap);
                    }
                    if (!bmpImages.containsKey(finaImageVideoName)) {
                        if (holder.getAdapterPosition() == position)
                            holder.imageAwayTeam.setImageBitmap(null);
                    } else {
                        notifyItemChanged(position);
                    }
                }
            };
            holder.imageAwayTeam.setImageBitmap(null);
            GetXMLTask task = new GetXMLTask(context, mPrivateRowAwayTeamListener, imageAwayTeam);
            try {

                task.execute(data.challenge.awayTeam.video.thumbnails.get(data.challenge.awayTeam.video.thumbnails.size() - 1).mediaUrl);
            } catch (Exception e) {
            }
        } else {
            holder.imageAwayTeam.setImageBitmap(bmpImages.get(imageAwayTeam));
        }


        // Binding the last position asks for more items; with 10 items that happens at position 9.
        // Because of the >=, each rebind of that row calls loadMore again.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheListListener.loadMore("last Item " + position);
        }


        // The first opening of the friends panel counts as a high-five when the user has not given
        // one. The server call goes out, the flag is set, and the count rises by one locally, so
        // "4" becomes "5" in both count views. Later openings only toggle the panel, and closing
        // it never removes the high-five.
        holder.openFriendsLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.shareLinearView.setVisibility(View.GONE);
                if (holder.friendsLinearView.getVisibility() == View.VISIBLE) {
                    holder.friendsLinearView.setVisibility(View.GONE);
                } else {

                    if (!playerHighlightsChallengeDatas.get(position).haveHighFived) {
                        giveHighFiveOrViewVideo(playerHighlightsChallengeDatas.get(position), true);
                        playerHighlightsChallengeDatas.get(position).haveHighFived = true;
                        data.highFives.setCount("" + (data.highFives.getCountInt() + 1));
                        holder.highFivesCount.setText(data.highFives.count);
                        holder.txtCountHighFives.setText(data.highFives.count);
                        holder.txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                        holder.highFivesIcon.setImageResource(R.drawable.high_five_blue);
                    }
                    holder.friendsLinearView.setVisibility(View.VISIBLE);
                }
            }
        });


        holder.imageHomeTeam.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {


                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setDataAndType(Uri.parse(data.challenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");

                    context.startActivity(i);

                    giveHighFiveOrViewVideo(playerHighlightsChallengeDatas.get(position), false);
                    data.views.setCount("" + (data.views.getCountInt() + 1));
                    holder.viewsCount.setText(data.views.count);
                } catch (Exception e) {
                    Toast.makeText(context, "This video is not available", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Same steps as the home thumbnail, using the away team's first video URL.
        holder.imageAwayTeam.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);


                    i.setDataAndType(Uri.parse(data.challenge.awayTeam.video.videoMedia.get(0).mediaUrl), "video/*");

                    context.startActivity(i);

                    giveHighFiveOrViewVideo(playerHighlightsChallengeDatas.get(position), false);
                    data.views.setCount("" + (data.views.getCountInt() + 1));
                    holder.viewsCount.setText(data.views.count);
                } catch (Exception e) {
                    Toast.makeText(context, "This video is not available", Toast.LENGTH_SHORT).show();
                }

            }
        });


        /** High Fives*/
        try {
            // A new nested adapter on each bind, given this item's high-fives and this adapter so
            // it can reach the shared bitmap cache.
            holder.mRecyclerView.setAdapter(new FeedAdapterHeighFivesAdapter(context, data.highFives, this));
        } catch (Exception e) {
            e.printStackTrace();
        }


        mPreviousPosition = position;
    }


    public void changeItems(ArrayList<PlayerHighlightsChallengeData> newItems) {
        // Replaces the list reference and rebinds every row; the bitmap cache is kept, so
        // thumbnails already loaded under a name are reused.
        this.playerHighlightsChallengeDatas = newItems;
        notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return playerHighlightsChallengeDatas != null ? playerHighlightsChallengeDatas.size() : 0;
    }


    /**
     * Fills avatar slots for an item's high-fives, up to the shorter of the slot list and the
     * high-five list. A cached avatar is shown at once. An uncached one starts a download whose
     * callback is this adapter, which only stores the result. A user without an avatar URL gets
     * the default user icon. Each slot has its own try, so a failure moves on to the next slot.
     */
    public void imageDownload(PlayerHighlightsChallengeData item){
        for (int i = 0; i < highFivesPicturesList.size() && i < item.highFives.items.size(); i++) {
            try {
            String avatarID = item.highFives.items.get(i).user.getAvatarID();

            if (item.highFives.items.get(i).user.avatarURL != null) {

                if (bmpImages.containsKey(avatarID)) {
                    highFivesPicturesList.get(i).setVisibility(View.VISIBLE);
                    highFivesPicturesList.get(i).setImageBitmap(bmpImages.get(avatarID));
                } else {
                    GetXMLTask avatarTask = new GetXMLTask(context, this, avatarID);
                    try {
                        avatarTask.execute(item.highFives.items.get(i).user.avatarURL);
                    } catch (Exception em) {
                        em.printStackTrace();
                    }
                }
            } else {

                highFivesPicturesList.get(i).setVisibility(View.VISIBLE);
                highFivesPicturesList.get(i).setImageResource(R.drawable.user_icon);

            }
        } catch (Exception e) {

        }
    }
    }

    /**
     * Sends the visibility flag for the item at position once the internet check runs its
     * callback. The item is read again when the request is built, so a list change in between
     * sends that position's new item. onComplete does nothing with the result, and errors show the
     * exception message in a long toast.
     */
    public void setViewableToFans(final int position, final boolean isViewableToFans) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(context, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {

                        try {
                            ex.printStackTrace();
                            // Prefixing an empty string turns a null message into the text null
                            // instead of failing.
                            Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {


                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.setViewableToFans(localUser.getUserId(), playerHighlightsChallengeDatas.get(position).getHrefId(), isViewableToFans).execute();

                    }
                });
            }});}
    /**
     * One entry point for both write actions on an item: isItHighFive selects the high-five call,
     * otherwise the view call. The internet check, error toast and unused result match
     * setViewableToFans. Because it takes the item itself, the item's id is fixed when this method
     * is called.
     */
    public void giveHighFiveOrViewVideo(final PlayerHighlightsChallengeData dataFinal, final boolean isItHighFive) {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(context, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {

                        try {
                            ex.printStackTrace();
                            Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return isItHighFive?api.highFive(localUser.getUserId(), dataFinal.getHrefId()).execute():api.viewVideo(localUser.getUserId(), dataFinal.getHrefId()).execute();
                    }
                });
            }});}


    /**
     * Holds one row's views; a tap on the row outside its inner click targets goes to the
     * adapter's item listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RecyclerView mRecyclerView;
        public TextView txtHeader, txtCountViews, txtCountHighFives, txtChallengeName, nameAwayTeam, nameHomeTeam;
        public ImageView imageAwayTeam, imageHomeTeam, iconLock, highFivesIcon;
        public LinearLayout shareLinearView, openShareLinearView, layoutstartHighFiveDialog, openFriendsLinearView;
        private LinearLayout friendsLinearView;
        private ImageView homeTeamWin, awayTeamWin;
        private TextView viewsCount, highFivesCount;


        public ViewHolder(View v) {
            super(v);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            shareLinearView = (LinearLayout) v.findViewById(R.id.layoutShare);
            friendsLinearView = (LinearLayout) v.findViewById(R.id.layoutFriends);
            openShareLinearView = (LinearLayout) v.findViewById(R.id.openLayoutShare);
            openFriendsLinearView = (LinearLayout) v.findViewById(R.id.openLayoutFriends);
            layoutstartHighFiveDialog = (LinearLayout) v.findViewById(R.id.layoutStartHighFivesDialog);
            imageAwayTeam = (ImageView) v.findViewById(R.id.imageAwayTeam);
            imageHomeTeam = (ImageView) v.findViewById(R.id.imageHomeTeam);
            txtChallengeName = (TextView) v.findViewById(R.id.txtChallengeName);
            nameAwayTeam = (TextView) v.findViewById(R.id.nameAwayTeam);
            nameHomeTeam = (TextView) v.findViewById(R.id.nameHomeTeam);
            txtCountHighFives = (TextView) v.findViewById(R.id.countHighFives);
            txtCountViews = (TextView) v.findViewById(R.id.countViews);
            awayTeamWin = (ImageView) v.findViewById(R.id.awayTeam_win);
            homeTeamWin = (ImageView) v.findViewById(R.id.homeTeam_win);
            viewsCount = (TextView) v.findViewById(R.id.views_count);
            highFivesCount = (TextView) v.findViewById(R.id.high_five_count);

            iconLock = (ImageView) v.findViewById(R.id.lock_icon);
            // Sets the outer adapter's localUser each time a holder is built, which makes it
            // available before the first bind.
            localUser = PreferencesManager.getInstance(context).getUser();


            highFivesIcon = (ImageView) v.findViewById(R.id.high_five_icon);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {

                // Passes the holder's current position, not the one at bind time, so it follows
                // later inserts and removals.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }


}
