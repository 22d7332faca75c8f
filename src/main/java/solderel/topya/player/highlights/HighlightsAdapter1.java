/*
 * A RecyclerView adapter for a feed of highlight items. Each item is drawn as either a skill row,
 * when it has a playerSkill, or a challenge row with home and away teams. getItemViewType picks
 * the layout, onCreateViewHolder inflates it and wires the share-panel toggle, and
 * onBindViewHolder fills text, high-five state and images. Images are looked up first in the
 * shared bmpImages map, then in a file cache (skill rows only), and are otherwise downloaded with
 * GetXMLTask, whose callback fills the map and rebinds the row. High fives, video views and the
 * fan-visibility lock update the local data at once and send the request through api.checkInternet
 * and BackgroundWorker, and binding the last row asks the listener for more items.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighFiveData;
import solderel.topya.data.HighLightsSkilsData;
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
 * Implements the image-download and bitmap-list listener interfaces so that avatar downloads and
 * the nested high-five adapters, which are handed this adapter, read and write the same bitmap
 * cache as the rows.
 */
public class HighlightsAdapter1 extends RecyclerView.Adapter<HighlightsAdapter1.ViewHolder> implements ImageDoneDownloadingListener, MenageBitmapHashListFromadapter {


    /**
     * In-memory bitmap cache keyed by image name: badge names, thumbnail file names, team image
     * names and avatar IDs all share one key space. It is kept across changeItems, and no entry is
     * removed anywhere in this class.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    private OnItemClickListener mItemClickListener;
    private MyGlobalFunctions myGlobalFunctions;
    /**
     * Set from preferences whenever a ViewHolderSkill is built, so it is filled before any skill
     * row is bound; the skill high-five check compares against it.
     */
    private String username;
    /**
     * Any row whose playerSkill is null gets TYPE_CHALLENGE.
     */
    private static final int TYPE_SKILL = 1;
    private static final int TYPE_CHALLENGE = 0;
    /**
     * Reassigned on every bind that starts a badge or thumbnail download. Each GetXMLTask gets its
     * listener when it is built, so an earlier task keeps its own callback even after these fields
     * are overwritten.
     */
    ImageDoneDownloadingListener mPrivateRowBadgeListener;
    ImageDoneDownloadingListener mPrivateRowImageListener;
    private Context context;
    /**
     * Replaced for each holder created, because a LayoutManager can be attached to only one
     * RecyclerView at a time.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<HighLightsSkilsData> highLightDataSkilsArrayList;
    private RestApi api;
    private User localUser;
    /**
     * Replaced by a new empty list at the start of every bind; imageDownload walks it in step with
     * an item's high-five entries.
     */
    ArrayList<CircleImageView> highFivesPicturesList;
    /**
     * Called from onBindViewHolder whenever the last position is bound.
     */
    LoadMoreItemsInTheList loadMoreItemsInTheListListener;

    /**
     * The context must be an Activity, because RestApi is built from it with a cast and any other
     * context throws ClassCastException here. The dataset is kept by reference, not copied, so
     * later changes the caller makes to that list show up in the adapter.
     */
    public HighlightsAdapter1(Context context, LoadMoreItemsInTheList loadMoreItemsInTheListListener,ArrayList<HighLightsSkilsData> myDataset) {

        highLightDataSkilsArrayList = myDataset;
        this.context = context;
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;
        myGlobalFunctions = new MyGlobalFunctions(context);
        api = new RestApi((Activity)context);
        localUser = PreferencesManager.getInstance(context).getUser();
    }

    @Override
    public void onImageDownloaded(int position, boolean isItDownloaded, Bitmap bitmap, String imgName) {
        // Every bitmap passed in is stored, including null, so containsKey then reports the name
        // as present. Position and download flag are ignored. imageDownload registers this as the
        // listener for avatar downloads.
        bmpImages.put(imgName, bitmap);
    }

    @Override
    public boolean ifBitmapListContains(String name) {
        // This and the next two methods expose bmpImages to the nested
        // FeedAdapterHeighFivesAdapter, so avatars it loads are shared with every other row.
        return bmpImages.containsKey(name);
    }

    @Override
    public Bitmap getBitmapFromTheList(String name) {
       return bmpImages.get(name);
    }

    @Override
    public void putBitmapItTheList(String name, Bitmap bitmap) {
        bmpImages.put(name, bitmap);
    }


    /**
     * Base holder: a tap anywhere on the row reports the holder's current adapter position to the
     * item click listener, if one is set. RecyclerView reports NO_POSITION (-1) while the holder
     * is not tied to a position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolder(View v) {
            super(v);
            // Writes the outer adapter's field as a side effect, so creating any holder refreshes
            // localUser from preferences.
            localUser = PreferencesManager.getInstance(context).getUser();
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for skill rows: skill title, badge image, video thumbnail, counts, share and friends
     * panels, the nested horizontal high-five list, and a lock icon that toggles whether fans can
     * see the item.
     */
    public class ViewHolderSkill extends ViewHolder implements View.OnClickListener {
        public RecyclerView mRecyclerView;
        public TextView txtHeader;
        public LinearLayout shareLinearView;
        private LinearLayout friendsLinearView;
        public LinearLayout openShareLinearView,openFriendsLinearView;
        public LinearLayout layoutstartHighFiveDialog;
        public TextView highFiveCount;
        public ImageView imagestartVideoDialog;
        public ImageView imageTeamBadge;
        public TextView txtSkilTitle;
        public TextView txtCountHighFives;
        public TextView txtCountViews;
        public ProgressBar mProgressbar;
        public ImageView iconLock;
        public ImageView highFivesIcon;

        public ViewHolderSkill(View v) {
            super(v);
            mRecyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);
            txtHeader = (TextView) v.findViewById(R.id.info_text);
            shareLinearView = (LinearLayout) v.findViewById(R.id.layoutShare);
            friendsLinearView = (LinearLayout) v.findViewById(R.id.layoutFriends);
            openShareLinearView = (LinearLayout) v.findViewById(R.id.openLayoutShare);
            openFriendsLinearView = (LinearLayout) v.findViewById(R.id.openLayoutFriends);
            layoutstartHighFiveDialog = (LinearLayout) v.findViewById(R.id.layoutStartHighFivesDialog);
            highFiveCount = (TextView) v.findViewById(R.id.high_five_count);
            imagestartVideoDialog = (ImageView) v.findViewById(R.id.imageStartVideoDialog);
            imageTeamBadge = (ImageView) v.findViewById(R.id.imageteamBadge);
            txtSkilTitle = (TextView) v.findViewById(R.id.txtSkillTitle);
            txtCountHighFives = (TextView) v.findViewById(R.id.countHighFives);
            txtCountViews = (TextView) v.findViewById(R.id.countViews);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            iconLock = (ImageView) v.findViewById(R.id.iconLock);
            // The lock icon is shown only when the stored role equals "Player"; for any other role
            // it stays invisible but keeps its click listener.
            if (!PreferencesManager.getInstance(context).getUserRole().equals("Player")) {
                iconLock.setVisibility(View.INVISIBLE);
            } else {
                iconLock.setVisibility(View.VISIBLE);
            }
            highFivesIcon = (ImageView) v.findViewById(R.id.high_five_icon);
            username = PreferencesManager.getInstance(context).getUser().username;
            localUser = PreferencesManager.getInstance(context).getUser();
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Holder for challenge rows: team names, team images, trophy markers, counts and the same
     * share and friends panels. It declares no onClick of its own, so row taps go through the base
     * ViewHolder. Its lock icon is always hidden.
     */
    class VHChallenge extends ViewHolder implements View.OnClickListener {
        public RecyclerView mRecyclerView;
        public TextView txtHeader;
        public LinearLayout shareLinearView;
        private LinearLayout friendsLinearView;
        public LinearLayout openShareLinearView,openFriendsLinearView;
        public LinearLayout layoutstartHighFiveDialog;
        public ImageView imageAwayTeam, imageHomeTeam;
        public TextView txtChallengeName,nameAwayTeam, nameHomeTeam;
        public TextView txtCountHighFives;
        public TextView txtCountViews;
        public TextView highFiveCount;
        public ImageView awayTeamWin,homeTeamWin;
        public ImageView highFivesIcon, lockIcon;

        public VHChallenge(View v) {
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
            awayTeamWin = (ImageView) v.findViewById(R.id.awayTeam_win);
            homeTeamWin = (ImageView) v.findViewById(R.id.homeTeam_win);
            txtCountHighFives = (TextView) v.findViewById(R.id.countHighFives);
            // The views counter here uses the views_count id, while the skill layout uses
            // countViews.
            txtCountViews = (TextView) v.findViewById(R.id.views_count);
            highFiveCount = (TextView) v.findViewById(R.id.high_five_count);
            highFivesIcon = (ImageView) v.findViewById(R.id.high_five_icon);
            lockIcon = (ImageView) v.findViewById(R.id.lock_icon);
            lockIcon.setVisibility(View.INVISIBLE);
            v.setOnClickListener(this);
        }
    }

    /**
     * Holders read the listener field when a click happens, so it can be set before or after rows
     * are created.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    /**
     * Inflates highlights_row1 for skills and highlights_row2 for challenges. Both start with
     * share and friends panels hidden and a horizontal LinearLayoutManager on the nested list.
     * getItemViewType only returns 0 or 1, so the exception branch is reached only through another
     * caller passing some other type.
     */
    @Override
    public HighlightsAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;

        if (viewType == TYPE_SKILL) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlights_row1, parent, false);
            final ViewHolderSkill vh = new HighlightsAdapter1.ViewHolderSkill(v);
            holder = vh;
            vh.shareLinearView.setVisibility(View.GONE);
            vh.friendsLinearView.setVisibility(View.GONE);
            // Opening the share panel always closes the friends panel, so at most one panel is
            // visible; a second tap hides the share panel again.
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
            // Fixed size lets the nested list skip a full re-layout when only its contents change.
            vh.mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            vh.mRecyclerView.setLayoutManager(mLayoutManager);
        } else if (viewType == TYPE_CHALLENGE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.highlights_row2, parent, false);
            final VHChallenge vh = new HighlightsAdapter1.VHChallenge(v);
            holder = vh;
            vh.shareLinearView.setVisibility(View.GONE);
            vh.friendsLinearView.setVisibility(View.GONE);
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
            mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            vh.mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return holder;
    }


    /**
     * Fills a recycled holder for the item at position. Every view is reset first because the
     * holder may still show another item, and click listeners are rebuilt so they capture this
     * item and position. Each image is resolved from memory, file or network. The last position
     * triggers loadMore.
     */
    @Override
    public void onBindViewHolder(final HighlightsAdapter1.ViewHolder holder,final int position) {

        highFivesPicturesList = new ArrayList<CircleImageView>();
        // data is the same object held in the list, so flags and counts changed on it persist
        // across rebinds.
        final HighLightsSkilsData data = highLightDataSkilsArrayList.get(position);

        // Skill branch. Hiding both panels again on bind stops a panel left open on a recycled row
        // from showing on a different item.
        if(holder instanceof ViewHolderSkill) {
            ((ViewHolderSkill) holder).shareLinearView.setVisibility(View.GONE);
            ((ViewHolderSkill) holder).friendsLinearView.setVisibility(View.GONE);

           ((ViewHolderSkill) holder).imageTeamBadge.setImageBitmap(null);
            ((ViewHolderSkill) holder).mProgressbar.setVisibility(View.VISIBLE);

            // The flag is recomputed on every bind from highFives.items. Example: usernames "a"
            // and "b" with username "b" set the flag on the second pass, turn the count blue and
            // stop the loop. No match leaves it gray.
            data.haveHighFived = false;
            ((ViewHolderSkill) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.darker_gray));
            ((ViewHolderSkill) holder).highFivesIcon.setImageResource(R.drawable.high_five_gray);
            // Skill rows require highFives and its items list to be non-null; unlike the later
            // reads, this loop is not inside a try.
            int size = data.highFives.items.size();
            for (int i = 0; i < size; i++) {
                if (data.highFives.items.get(i).user.username.equals(username)) {
                    data.haveHighFived = true;
                    ((ViewHolderSkill) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                    ((ViewHolderSkill) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                    break;
                }
            }

            // Shows the unlocked icon when the item is visible to fans and the coach lock
            // otherwise; an exception falls back to the unlocked icon.
            try {
                if (data.isViewableToFans) {
                    ((ViewHolderSkill) holder).iconLock.setImageResource(R.drawable.gray_unlock);
                } else {
                    ((ViewHolderSkill) holder).iconLock.setImageResource(R.drawable.coach_lock);
                }
            } catch (Exception e) {
                ((ViewHolderSkill) holder).iconLock.setImageResource(R.drawable.gray_unlock);
            }
            ((ViewHolderSkill) holder).iconLock.setOnClickListener(new View.OnClickListener() {
                // Flips the item's fan visibility in the list and the icon at once, then sends the
                // change. setViewableToFans only toasts on error, so a failed request leaves the
                // local flag and icon flipped.
                @Override
                public void onClick(View view) {
                    try {
                        if (data.isViewableToFans) {
                            highLightDataSkilsArrayList.get(position).isViewableToFans = false;
                            ((ViewHolderSkill) holder).iconLock.setImageResource(R.drawable.coach_lock);
                            setViewableToFans(position, false);
                        } else {
                            highLightDataSkilsArrayList.get(position).isViewableToFans = true;
                            ((ViewHolderSkill) holder).iconLock.setImageResource(R.drawable.gray_unlock);
                            setViewableToFans(position, true);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Falls back to a one-space name when the skill lookup throws; that name is then used
            // both as the cache key and as the file name below.
            String badgeName = " ";
            try {
                badgeName = data.playerSkill.skill.getImageName();
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }


            try {
               ((ViewHolderSkill) holder).txtSkilTitle.setText(data.playerSkill.skill.name);
            } catch (Exception e) {
            }

            // Counts are strings and are shown as received. Challenge rows instead cut them at the
            // first dot.
            try {
               ((ViewHolderSkill) holder).txtCountHighFives.setText(data.highFives.count);
                ((ViewHolderSkill) holder).highFiveCount.setText(data.highFives.count);
                ((ViewHolderSkill) holder).txtCountViews.setText(data.views.count);
            } catch (Exception e) {
            }

           ((ViewHolderSkill) holder).layoutstartHighFiveDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the high-five dialog with the whole row item. If the cast to
                    // Serializable fails, an empty HighLightsSkilsData is sent instead, so the
                    // dialog always gets an extra.
                    Intent i = new Intent(context,HighlightsHighFivesAndShareDialogActivity.class);
                    i.putExtra("dialog", "highfive");
                    i.putExtra("type", "skill");
                    try {
                        i.putExtra("HIGHFIVE_DATA", (Serializable) highLightDataSkilsArrayList.get(position));
                    } catch (Exception e) {
                        i.putExtra("HIGHFIVE_DATA", new HighLightsSkilsData());
                    }

                    context.startActivity(i);
                }
            });

            ((ViewHolderSkill) holder).imageTeamBadge.setImageBitmap(null);

            // Badge lookup has three levels: memory map, cache file, download. The progress bar is
            // hidden directly only on a memory hit or when the download cannot start; the file and
            // download paths hide it through the rebind they trigger, which then takes this
            // branch.
            if (bmpImages.containsKey(badgeName)) {
                ((ViewHolderSkill) holder).imageTeamBadge.setImageBitmap(bmpImages.get(badgeName));
                ((ViewHolderSkill) holder).mProgressbar.setVisibility(View.GONE);
            } else {
                // Uses the app's external files dir when external storage is mounted and the dir
                // is available, otherwise the internal files dir. A null external dir in the first
                // constructor does not throw, because File treats a null parent as a bare child
                // path, and it is replaced before use.
                File cacheFileBadge = new File(context.getExternalFilesDir(null), badgeName);
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (context.getExternalFilesDir(null) == null) {
                        cacheFileBadge = new File(context.getFilesDir(), badgeName);
                    }
                } else {
                    cacheFileBadge = new File(context.getFilesDir(), badgeName);
                }

                // A cache-file hit decodes a scaled bitmap for a 100 by 100 target, stores it
                // under the badge name and requests a rebind.
                if (cacheFileBadge.exists()) {
                    // read the bounds first to pick a sample size, then decode the scaled bitmap
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFileBadge.getAbsolutePath(), bmOptions);
                    bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap cachedBitmap = BitmapFactory.decodeFile(cacheFileBadge.getAbsolutePath(), bmOptions);
                    bmpImages.put(badgeName, cachedBitmap);
                    // notifyItemChanged is posted instead of called directly, because RecyclerView
                    // throws IllegalStateException when notified while it is still binding or
                    // laying out. The rebind finds the bitmap in memory.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    final String finaBadgeName = badgeName;
                    final File finalCacheFileBadge = cacheFileBadge;
                    // The bitmap argument is ignored: the callback decodes the cache file at the
                    // chosen path, so the map gains the badge only if that file exists when the
                    // callback runs.
                    mPrivateRowBadgeListener = new ImageDoneDownloadingListener() {// need to know when download finish to update efficiently
                        @Override
                        public void onImageDownloaded(int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                            if (finalCacheFileBadge.exists()) {
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(finalCacheFileBadge.getAbsolutePath(), bmOptions);
                                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                                bmOptions.inJustDecodeBounds = false;
                                Bitmap cachedBitmap = BitmapFactory.decodeFile(finalCacheFileBadge.getAbsolutePath(), bmOptions);
                                bmpImages.put(finaBadgeName, cachedBitmap);
                            }
                            // With no bitmap, the badge is cleared only if the holder still shows
                            // this position, so a recycled holder now showing another row is left
                            // alone. With a bitmap, the rebind fills it from memory.
                            if(!bmpImages.containsKey(finaBadgeName)) {
                                if (holder.getAdapterPosition() == position)
                                    ((ViewHolderSkill) holder).imageTeamBadge.setImageBitmap(null);
                            }else {
                                notifyItemChanged(position);
                            }
                        }
                    };

                   ((ViewHolderSkill) holder).imageTeamBadge.setImageBitmap(null);

                    // The badge name is given as the image name, so the downloaded image is tied
                    // to the same key used for the map and file lookups.
                    GetXMLTask task = new GetXMLTask(context, mPrivateRowBadgeListener, badgeName);

                    try {
                        // Any failure starting the download, e.g. a null skill or URL, is
                        // swallowed. The badge then stays blank and the progress bar is
                        // hidden.
                        task.execute(data.playerSkill.skill.badgeUrl);
                    } catch (Exception e) {
                        ((ViewHolderSkill) holder).mProgressbar.setVisibility(View.GONE);
                    }
                }

            }

            // Picks the middle thumbnail and keeps the last path segment as the image name.
            // Example: five thumbnails give index 2, and ".../thumbs/c.jpg" gives "c.jpg". An
            // empty list makes get(0) throw, and the name stays one space.
            String imageVideoName = " ";
            try {
                String[] imgName = data.playerSkill.video.thumbnails.get(data.playerSkill.video.thumbnails.size() / 2).mediaUrl.split("/");
                imageVideoName = imgName[imgName.length - 1];
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }

            ((ViewHolderSkill) holder).imagestartVideoDialog.setImageBitmap(null);


            // The same memory, file and download order as the badge, but this image has no
            // progress bar to hide.
            if (bmpImages.containsKey(imageVideoName)) {
                ((ViewHolderSkill) holder).imagestartVideoDialog.setImageBitmap(bmpImages.get(imageVideoName));
            } else {
                // The cache dir is chosen by the same external-then-internal rule as the badge
                // file.
                File cacheFileImageVideo = new File(context.getExternalFilesDir(null), imageVideoName);
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (context.getExternalFilesDir(null) == null) {
                        cacheFileImageVideo = new File(context.getFilesDir(), imageVideoName);
                    }
                } else {
                    cacheFileImageVideo = new File(context.getFilesDir(), imageVideoName);
                }

                if (cacheFileImageVideo.exists()) {
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFileImageVideo.getAbsolutePath(), bmOptions);
                    bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap cachedBitmap = BitmapFactory.decodeFile(cacheFileImageVideo.getAbsolutePath(), bmOptions);
                    bmpImages.put(imageVideoName, cachedBitmap);
                    // Posted for the same reason as the badge rebind: notifying during bind would
                    // throw.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(position);
                        }
                    });
                } else {
                    final String finaImageVideoName = imageVideoName;
                    final File finalCacheFileImageVideo = cacheFileImageVideo;
                    // Like the badge callback, this decodes the cache file instead of using the
                    // bitmap argument.
                    mPrivateRowImageListener = new ImageDoneDownloadingListener() {// need to know when download finish to update efficiently
                        @Override
                        public void onImageDownloaded(int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                            if (finalCacheFileImageVideo.exists()) {
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(finalCacheFileImageVideo.getAbsolutePath(), bmOptions);
                                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, 100, 100);
                                bmOptions.inJustDecodeBounds = false;
                                Bitmap cachedBitmap = BitmapFactory.decodeFile(finalCacheFileImageVideo.getAbsolutePath(), bmOptions);
                                bmpImages.put(finaImageVideoName, cachedBitmap);
                            }
                            // Clears the thumbnail only if the holder still shows this position;
                            // otherwise it rebinds so the cached bitmap is shown.
                            if(!bmpImages.containsKey(finaImageVideoName)) {
                                if (holder.getAdapterPosition() == position)
                                    ((ViewHolderSkill) holder).imagestartVideoDialog.setImageBitmap(null);
                            }else {
                                notifyItemChanged(position);
                            }

                        }
                    };

                    ((ViewHolderSkill) holder).imagestartVideoDialog.setImageBitmap(null);

                    // Downloads the same middle thumbnail URL. A failure to start is ignored, so
                    // the thumbnail stays blank.
                    GetXMLTask task = new GetXMLTask(context, mPrivateRowImageListener, imageVideoName);

                    try {
                        task.execute(data.playerSkill.video.thumbnails.get(data.playerSkill.video.thumbnails.size()/2).mediaUrl);
                    } catch (Exception e) {
                    }
                }

            }

            ((ViewHolderSkill) holder).openFriendsLinearView.setOnClickListener(new View.OnClickListener() {

                // Opening the friends panel also gives a high five, at most once per item, because
                // haveHighFived guards it. The count is raised locally, e.g. "4" becomes "5", and
                // an entry with localUser is added so the next bind's username loop keeps the icon
                // blue. The request runs asynchronously and is not undone on error.
                @Override
                public void onClick(View view) {
                    ((ViewHolderSkill) holder).shareLinearView.setVisibility(View.GONE);

                    if (((ViewHolderSkill) holder).friendsLinearView.getVisibility() == View.VISIBLE) {
                        ((ViewHolderSkill) holder).friendsLinearView.setVisibility(View.GONE);
                    } else {

                        if (!highLightDataSkilsArrayList.get(position).haveHighFived) {
                            giveHighFiveOrViewVideo(highLightDataSkilsArrayList.get(position), true, false);
                            highLightDataSkilsArrayList.get(position).haveHighFived = true;

                            int increment = data.highFives.getCountInt() + 1;
                            data.highFives.setCount(increment + "");

                            HighFiveData pomHighFiveData = new HighFiveData();
                            pomHighFiveData.user = localUser;
                            data.highFives.items.add(pomHighFiveData);

                           ((ViewHolderSkill) holder).highFiveCount.setText(data.highFives.count);
                           ((ViewHolderSkill) holder).txtCountHighFives.setText(data.highFives.count);
                            ((ViewHolderSkill) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                           ((ViewHolderSkill) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                        }

                       ((ViewHolderSkill) holder).friendsLinearView.setVisibility(View.VISIBLE);
                    }
                }
            });

           ((ViewHolderSkill) holder).imagestartVideoDialog.setOnClickListener(new View.OnClickListener() {
                // Plays the first video media URL in an external player. The view is counted, sent
                // and shown only after startActivity returns, so a missing player or absent video
                // throws first, shows the toast and counts nothing.
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(data.playerSkill.video.videoMedia.get(0).mediaUrl), "video/*");
                        context.startActivity(i);
                        giveHighFiveOrViewVideo(highLightDataSkilsArrayList.get(position), false, false);
                        int increment = data.views.getCountInt() + 1;
                        data.views.setCount(increment + "");
                       ((ViewHolderSkill) holder).txtCountViews.setText(data.views.count);
                    } catch (Exception e) {
                        Toast.makeText(context, "This video is not available", Toast.LENGTH_SHORT).show();
                    }
            }
        });

            // A new nested adapter is built on every bind from this item's high fives, with the
            // outer adapter passed in to share the bitmap cache.
            try {
                ((ViewHolderSkill) holder).mRecyclerView.setAdapter(new FeedAdapterHeighFivesAdapter(context, data.highFives, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(holder instanceof VHChallenge){
            // This clears the challenge's own flag, while the loop below and the friends toggle
            // read and set the row item's haveHighFived.
            highLightDataSkilsArrayList.get(position).challenge.haveHighFived = false;
            ((VHChallenge) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.darker_gray));
            ((VHChallenge) holder).highFivesIcon.setImageResource(R.drawable.high_five_gray);
            try {
                // Compares against localUser.username, not the username field. The whole loop sits
                // in a try, so missing high-five data leaves the row gray.
                for (int i = 0; i < highLightDataSkilsArrayList.get(position).highFives.items.size(); i++) {
                    if (highLightDataSkilsArrayList.get(position).highFives.items.get(i).user.username.equals(localUser.username)) {
                        highLightDataSkilsArrayList.get(position).haveHighFived = true;
                        ((VHChallenge) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                        ((VHChallenge) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                        break;
                    }
                }


            } catch (Exception e) {
            }
            ((VHChallenge) holder).shareLinearView.setVisibility(View.GONE);
            ((VHChallenge) holder).friendsLinearView.setVisibility(View.GONE);

            // Only a NullPointerException is caught here; the header was already cleared, so it
            // stays empty.
            try {
                ((VHChallenge) holder).txtHeader.setText("");
                ((VHChallenge) holder).txtHeader.setText(data.challenge.description);
            } catch (NullPointerException e) {
                // Do Nothing
            }


            // Counts are cut at the first dot, so "12.0" shows as "12". The dot is escaped because
            // split takes a regular expression.
            try {
               ((VHChallenge) holder).txtCountHighFives.setText(data.highFives.count.split("\\.")[0]);
            } catch (Exception e) {
            }

            try {
                ((VHChallenge) holder).highFiveCount.setText(data.highFives.count.split("\\.")[0]);
            } catch (Exception e) {
            }
            try {
                ((VHChallenge) holder).txtCountViews.setText(data.views.count.split("\\.")[0]);
            } catch (Exception e) {
            }

            ((VHChallenge) holder).layoutstartHighFiveDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends only the challenge object to the dialog, with type "challenge"; a
                    // failed cast sends an empty PlayerHighlightsChallengeData.
                    Intent i = new Intent(context,HighlightsHighFivesAndShareDialogActivity.class);
                    i.putExtra("dialog", "highfive");
                    i.putExtra("type", "challenge");
                    try {
                        i.putExtra("HIGHFIVE_DATA", (Serializable) highLightDataSkilsArrayList.get(position).challenge);
                    } catch (Exception e) {
                        i.putExtra("HIGHFIVE_DATA", new PlayerHighlightsChallengeData());
                    }

                    context.startActivity(i);
                }
            });

            // "HomeTeamWon" shows the home trophy, "Draw" shows none, and any other value, e.g.
            // "AwayTeamWon", shows the away trophy. A null challenge or outcome throws and hides
            // both.
            try {
                if (data.challenge.outcome.equals("HomeTeamWon")) {
                    ((VHChallenge) holder).homeTeamWin.setVisibility(View.VISIBLE);
                    ((VHChallenge) holder).homeTeamWin.setImageResource(R.drawable.icon_small_trophy);
                    ((VHChallenge) holder).awayTeamWin.setVisibility(View.GONE);
                } else if (data.challenge.outcome.equals("Draw")) {
                    ((VHChallenge) holder).homeTeamWin.setVisibility(View.GONE);
                    ((VHChallenge) holder).awayTeamWin.setVisibility(View.GONE);
                } else {
                    ((VHChallenge) holder).homeTeamWin.setVisibility(View.GONE);
                    ((VHChallenge) holder).awayTeamWin.setVisibility(View.VISIBLE);
                    ((VHChallenge) holder).awayTeamWin.setImageResource(R.drawable.icon_small_trophy);
                }
            } catch (Exception e) {
                ((VHChallenge) holder).homeTeamWin.setVisibility(View.GONE);
                ((VHChallenge) holder).awayTeamWin.setVisibility(View.GONE);
            }

            String imageHomeTeam = " ";

            try {
                // Uses the last home thumbnail's image name: three thumbnails give index 2. An
                // empty list asks for index -1, which throws and keeps the one-space name.
                imageHomeTeam = data.challenge.homeTeam.video.thumbnails.get(data.challenge.homeTeam.video.thumbnails.size() - 1).getImageName();
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }


            try {
                ((VHChallenge) holder).txtChallengeName.setText(data.challenge.name);
            } catch (Exception e) {
                ((VHChallenge) holder).txtChallengeName.setText("");
            }

            try {
                ((VHChallenge) holder).nameHomeTeam.setText(data.challenge.homeTeam.teamName);
            } catch (Exception e) {
                ((VHChallenge) holder).nameHomeTeam.setText("");
            }

            // Team images have only two levels, memory and download, with no cache-file read.
            // Their callback uses the bitmap it is given instead of reading a file.
            if (bmpImages.containsKey(imageHomeTeam)) {
                ((VHChallenge) holder).imageHomeTeam.setImageBitmap(bmpImages.get(imageHomeTeam));
            } else {
                final String finaBadgeName = imageHomeTeam;
                ((VHChallenge) holder).imageHomeTeam.setImageBitmap(null);
                final GetXMLTask homeTeamTask = new GetXMLTask(context, new ImageDoneDownloadingListener() {// need to know when download finish to update efficiently
                    @Override
                    public void onImageDownloaded(int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        // Only a non-null bitmap is stored, so a failed download is retried on a
                        // later bind.
                        if (bitmap != null) {
                            bmpImages.put(finaBadgeName, bitmap);
                        }
                        // The same position check as the skill images: clear only if the holder
                        // still shows this item, otherwise rebind from memory.
                        if(!bmpImages.containsKey(finaBadgeName)) {
                            if (holder.getAdapterPosition() == position)
                                ((VHChallenge) holder).imageHomeTeam.setImageBitmap(null);
                        }else {
                            notifyItemChanged(position);
                        }

                    }
                }, imageHomeTeam, 100, true);
                try {
                    // Downloads from the same last thumbnail used for the name, so key and image
                    // match.
                    homeTeamTask.execute(data.challenge.homeTeam.video.thumbnails.get(data.challenge.homeTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e) {
                }
            }

            String imageAwayTeam = " ";

            try {
                // Away image name, chosen by the same last-thumbnail rule as the home image.
                imageAwayTeam = data.challenge.awayTeam.video.thumbnails.get(data.challenge.awayTeam.video.thumbnails.size() - 1).getImageName();
            } catch (Exception e) {
                Log.e("Exception ", e.toString());
            }


            try {
                ((VHChallenge) holder).nameAwayTeam.setText(data.challenge.awayTeam.teamName);
            } catch (Exception e) {

            }

            // Same memory-then-download path as the home image, keyed by the away image name.
            if (bmpImages.containsKey(imageAwayTeam)) {
                ((VHChallenge) holder).imageAwayTeam.setImageBitmap(bmpImages.get(imageAwayTeam));
            } else {
                final String finaBadgeName = imageAwayTeam;
                ((VHChallenge) holder).imageAwayTeam.setImageBitmap(null);
                final GetXMLTask awayTeamTask = new GetXMLTask(context, new ImageDoneDownloadingListener() {// need to know when download finish to update efficiently
                    @Override
                    public void onImageDownloaded(int downloadPosition, boolean isItDownloaded, Bitmap bitmap, String imgName) {
                        if (bitmap != null) {
                            bmpImages.put(finaBadgeName, bitmap);
                        }
                        if(!bmpImages.containsKey(finaBadgeName)) {
                            if (holder.getAdapterPosition() == position)
                                ((VHChallenge) holder).imageAwayTeam.setImageBitmap(null);
                        }else {
                            notifyItemChanged(position);
                        }

                    }
                }, imageAwayTeam, 100, true);
                try {
                    awayTeamTask.execute(data.challenge.awayTeam.video.thumbnails.get(data.challenge.awayTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e) {
                }
            }

        ((VHChallenge) holder).imageHomeTeam.setOnClickListener(new View.OnClickListener() {
            // Plays the home team's first video when the team has one. The view is sent against
            // the challenge href, and the item's single views count is raised, so taps on either
            // team image add to the same count. Any exception is ignored.
            @Override
            public void onClick(View view) {
                try {
                    if (data.challenge.homeTeam.video != null) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse(data.challenge.homeTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                        context.startActivity(i);
                        giveHighFiveOrViewVideo(highLightDataSkilsArrayList.get(position), false, true);
                        int increment = data.views.getCountInt() + 1;
                        data.views.setCount(increment + "");
                        ((VHChallenge) holder).txtCountViews.setText(data.views.count);
                    }

                } catch (Exception e) {
                }
            }
        });
        ((VHChallenge) holder).imageAwayTeam.setOnClickListener(new View.OnClickListener() {
            // Mirrors the home handler for the away team's video, counting against the same
            // challenge views total.
            @Override
            public void onClick(View view) {
                try {
                   if (data.challenge.awayTeam.video != null) {
                       Intent i = new Intent(Intent.ACTION_VIEW);
                       i.setDataAndType(Uri.parse(data.challenge.awayTeam.video.videoMedia.get(0).mediaUrl), "video/*");
                       context.startActivity(i);
                       giveHighFiveOrViewVideo(highLightDataSkilsArrayList.get(position), false, true);
                       int increment = data.views.getCountInt() + 1;
                       data.views.setCount(increment + "");
                       ((VHChallenge) holder).txtCountViews.setText(data.views.count);
                   }

                } catch (Exception e) {
                }
            }
        });

        ((VHChallenge) holder).openFriendsLinearView.setOnClickListener(new View.OnClickListener() {

            // Same once-only high-five flow as the skill toggle, but the request is sent with the
            // challenge's href. The new count is written back unsplit, e.g. "13".
            @Override
            public void onClick(View view) {
                ((VHChallenge) holder).shareLinearView.setVisibility(View.GONE);

                if (((VHChallenge) holder).friendsLinearView.getVisibility() == View.VISIBLE) {
                    ((VHChallenge) holder).friendsLinearView.setVisibility(View.GONE);
                } else {

                    if (!highLightDataSkilsArrayList.get(position).haveHighFived) {
                        giveHighFiveOrViewVideo(highLightDataSkilsArrayList.get(position), true, true);
                        highLightDataSkilsArrayList.get(position).haveHighFived = true;

                        int increment = data.highFives.getCountInt() + 1;
                        data.highFives.setCount(increment + "");

                        HighFiveData pomHighFiveData = new HighFiveData();
                        pomHighFiveData.user = localUser;
                        data.highFives.items.add(pomHighFiveData);

                        ((VHChallenge) holder).highFiveCount.setText(data.highFives.count);
                        ((VHChallenge) holder).txtCountHighFives.setText(data.highFives.count);
                        ((VHChallenge) holder).txtCountHighFives.setTextColor(context.getResources().getColor(R.color.blue_button));
                        ((VHChallenge) holder).highFivesIcon.setImageResource(R.drawable.high_five_blue);
                    }

                    ((VHChallenge) holder).friendsLinearView.setVisibility(View.VISIBLE);
                }
            }
        });


            // The challenge row's nested list uses the row item's high fives, not the challenge's.
            try {
                ((VHChallenge) holder).mRecyclerView.setAdapter(new FeedAdapterHeighFivesAdapter(context, highLightDataSkilsArrayList.get(position).highFives, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fires on every bind of the last position, including rebinds from image callbacks. With
        // 10 items, each bind of position 9 calls loadMore("last Item 9").
        if(position>=(getItemCount() - 1)) {
            loadMoreItemsInTheListListener.loadMore("last Item " +position);
        }

    }


    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether playerSkill is set; the other fields are not
        // checked.
        if (isViewHolderTypeSkill(position)) {
            return TYPE_SKILL;
        }else{
            return TYPE_CHALLENGE;
        }
    }

    private boolean isViewHolderTypeSkill(int position) {
        return highLightDataSkilsArrayList.get(position).playerSkill != null;
    }

    /**
     * Replaces the list reference and redraws every row. bmpImages is kept, so images already
     * loaded are reused.
     */
    public void changeItems(ArrayList<HighLightsSkilsData> list) {
        highLightDataSkilsArrayList = list;
        notifyDataSetChanged();
    }

    /**
     * Sends the fan-visibility change. The item's href is read from whatever is at position when
     * backgroundTask runs, not when the tap happened. onComplete ignores the result, and onError
     * shows the exception message in a long toast.
     */
    public void setViewableToFans(final int position,final boolean isViewableToFans){
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(context, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // Concatenation turns a null message into the text "null".
                            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception exeption) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.setViewableToFans(localUser.getUserId(), highLightDataSkilsArrayList.get(position).getHrefId(),isViewableToFans).execute();
                    }

                });
            }
        });
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return (highLightDataSkilsArrayList!=null)?highLightDataSkilsArrayList.size():0;
    }

    /**
     * Walks avatars up to the shorter of the picture list and the item's high-five entries: 3
     * pictures and 5 entries process indexes 0 to 2. A cached avatar is shown, an uncached one is
     * downloaded into bmpImages through this adapter's callback and appears only on a later call,
     * and an entry without a URL gets the default user icon.
     */
    public void imageDownload(final HighLightsSkilsData item){
        for(int i = 0; i <(highFivesPicturesList.size())&&(i < item.highFives.items.size()); i++) {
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
                        } catch (Exception downloadError) {
                            downloadError.printStackTrace();
                        }
                    }
                } else {
                    highFivesPicturesList.get(i).setVisibility(View.VISIBLE);
                    highFivesPicturesList.get(i).setImageResource(R.drawable.user_icon);
                }
            }catch (Exception e){}
        }
    }

    /**
     * The two flags pick one of four requests: false,false calls viewVideo with the item href;
     * false,true calls viewVideo with the challenge href; true,false calls highFive with the item
     * href; true,true calls highFive with the challenge href. Results are ignored, and errors only
     * show a toast.
     */
    public void giveHighFiveOrViewVideo(final HighLightsSkilsData dataFinal, final boolean isItHighFive, final boolean isItChallenge){
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(context, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            // Concatenation turns a null message into the text "null".
                            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception exeption) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // The item passed in is captured, so the href comes from that object, not
                        // from the list position.
                        return (!isItHighFive)?((!isItChallenge)?api.viewVideo(localUser.getUserId(), dataFinal.getHrefId()).execute():api.viewVideo(localUser.getUserId(), dataFinal.challenge.getHrefId()).execute())
                                :((!isItChallenge)?api.highFive(localUser.getUserId(), dataFinal.getHrefId()).execute():api.highFive(localUser.getUserId(), dataFinal.challenge.getHrefId()).execute());
                    }

                });
            }
        });
    }
}
