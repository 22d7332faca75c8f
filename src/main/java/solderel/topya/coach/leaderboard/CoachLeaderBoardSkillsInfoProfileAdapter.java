/*
 * Fills a RecyclerView whose first row is a player header and whose other rows are that player's
 * skill paths with progress bars. Position 0 always binds the header, and position n binds
 * data.items[n - 1]. The header has three period buttons. They share the adapter-wide statsState,
 * which initiateCounts reads to fill the goal, cup, badge and win-loss-draw counts. The header
 * also loads a down-scaled avatar through a name-keyed bitmap map and a file cache, and on team
 * screens it offers removing the player through a background REST call. Binding the last row asks
 * the load-more listener for more items, and addItemsToAdapter appends them.
 */
package solderel.topya.coach.leaderboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.PlayerLeaderBoardData;
import solderel.topya.Model.TeamMemberModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.player.skills.SkillsInfoActivity;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

/**
 * The context passed in must be an Activity if the remove-player action is used, because that path
 * casts it to Activity for RestApi.
 */
public class CoachLeaderBoardSkillsInfoProfileAdapter extends RecyclerView.Adapter<CoachLeaderBoardSkillsInfoProfileAdapter.ViewHolder> {

    /**
     * Returned by getItemViewType: only position 0 is TYPE_HEADER, and every other position is
     * TYPE_ITEM.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 0;
    private OnItemClickListener mItemClickListener;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * The enum names are stored as strings in statsState, and initiateCounts compares them with
     * the literals "THISWEEK", "THISMONTH" and "ALLTIME", so renaming a constant breaks those
     * matches.
     */
    public enum StatsState{
        THISWEEK,
        THISMONTH,
        ALLTIME
    }
    /**
     * Lives on the adapter rather than the holder, so the selected period survives when the header
     * is rebound; it starts on the weekly figures.
     */
    String statsState = StatsState.THISWEEK.toString();
    /**
     * Keyed by the avatar file name, not the URL or position. A present key means the header can
     * show the bitmap without touching disk again.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    /**
     * Used as both target width and height for the sampled avatar decode.
     */
    private int maxImageHeigh = 100;
    /**
     * Rebuilt on every item bind; param holds the accomplished weight and param2 the remaining
     * weight.
     */
    LinearLayout.LayoutParams param,param2;
    PathSkillsModel data;
    PlayerDetailsClass currentKid;
    Context context;
    PlayerLeaderBoardData currentPlayer;
    private LoadMoreItemsInTheList loadMoreItemsInTheListListener;
    MyGlobalFunctions myGlobalFunctions;
    FreeStyleMyTeamItems team;
    /**
     * Created only when "Remove Player" is chosen, and used later by the background task of that
     * same flow.
     */
    private RestApi api;
    /**
     * team may be null, which hides the header settings button. The other model objects are
     * dereferenced inside try blocks or lazily in click handlers.
     */
    public CoachLeaderBoardSkillsInfoProfileAdapter( Context context, PathSkillsModel data,
                                                     PlayerDetailsClass currentKid, PlayerLeaderBoardData currentPlayer, LoadMoreItemsInTheList loadMoreItemsInTheList, FreeStyleMyTeamItems team ) {
        // A null model, or a model with a null list, is replaced by an empty one, so later
        // data.items calls and getItemCount never meet a null list.
        if( data == null || data.items == null ){
            data = new PathSkillsModel();
            data.items = new ArrayList<>();
        }
        this.currentPlayer = currentPlayer;
        this.context = context;
        this.data = data;
        this.currentKid = currentKid;
        loadMoreItemsInTheListListener = loadMoreItemsInTheList;
        this.team = team;
    }

    /**
     * Appends in order after existing rows. A null or empty list adds nothing, but the full
     * refresh still runs.
     */
    public void addItemsToAdapter(ArrayList<PathSkillsItem> itemsToAdd){
        if( itemsToAdd != null && itemsToAdd.size() > 0 ){
            for( int i = 0; i< itemsToAdd.size(); i++ ){
                data.items.add(itemsToAdd.get(i));
            }
        }
        // A full refresh also rebinds the header, and binding the last row can fire loadMore
        // again.
        notifyDataSetChanged();
    }

    /**
     * The layout is chosen by getItemViewType, so the header layout appears only at position 0.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;

        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_my_teams_info_profile_row, parent, false);
            vh = new VHItem(v);
        } else if (viewType == TYPE_HEADER) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.coach_my_team_info_profile_header, parent, false);
            vh = new VHHeader(v);
        } else {
            // Only reached if getItemViewType is extended with a new type without a matching
            // branch here.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

        return vh;
    }

    /**
     * The listener is read on every click by the base ViewHolder, so it can be set or changed
     * after holders exist.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    /**
     * Item rows and the header are bound separately. After either branch, binding the final
     * position triggers pagination.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            // position 0 is the header, so list items are offset by one
            try {
                // Each field sits in its own try block, so a missing name does not stop the info
                // text or progress bar from being set.
                PathSkillsItem dataItem = this.data.items.get(position - 1);
                ((VHItem) holder).pathName.setText(dataItem.name);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            try {
                PathSkillsItem dataItem = this.data.items.get(position - 1);
                ((VHItem) holder).infoText.setText(dataItem.path.overviewVideo.name);
            } catch (Exception e) {
                e.getLocalizedMessage();
                ((VHItem) holder).infoText.setText("");
            }
            // With both values at zero, both weights are 0. The text shows 0% because 0f / 0f is
            // NaN and casting NaN to int gives 0.
            float startPercent = 0;
            float fulPercent = 0;
            try {
                PathSkillsItem dataItem = this.data.items.get(position - 1);
                // Example: accomplished 3 of count 12 gives startPercent 3 and fulPercent 12.
                startPercent = dataItem.skills.counts.accomplished;
                fulPercent = dataItem.skills.count;
            }catch(Exception e){
                startPercent = 0;
            }
            // For the 3-of-12 example the right view gets weight 3 and the left view weight 9, and
            // the label reads (int)(3/12*100) = 25%.
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,startPercent);
            param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,fulPercent-startPercent);
            ((VHItem) holder).textProsentage.setText((int)((startPercent / fulPercent)*100) + "%");
            ((VHItem) holder).viewProsentageLeft.setLayoutParams(param2);
            ((VHItem) holder).viewProsentageRight.setLayoutParams(param);

            ((VHItem) holder).rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time, so the opened item is the one
                    // shown when this row was last bound.
                    Intent intent = new Intent(context, SkillsInfoActivity.class);
                    PathSkillsItem selectedPlayer = data.items.get(position - 1);
                    intent.putExtra("EXTRA_KID", currentPlayer.user.username);
                    intent.putExtra("EXTRA_SKILL", selectedPlayer);
                    // Besides the item, the activity receives the player's username and an "info"
                    // flag of 1.
                    intent.putExtra("info", 1);
                    context.startActivity(intent);
                }
            });
        }else if(holder instanceof  VHHeader){
            ((VHHeader) holder).thisWeekBtn.setOnClickListener(new View.OnClickListener() {
                // Each period button turns itself blue_button and the other two dark_gray, records
                // its period in statsState, then redraws the counts on the same holder.
                @Override
                public void onClick(View view) {
                    ((VHHeader)holder).thisWeekBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
                    ((VHHeader)holder).thisMonthBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    ((VHHeader)holder).allTimeBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    statsState = StatsState.THISWEEK.toString();
                    initiateCounts(holder);
                }
            });

            ((VHHeader) holder).thisMonthBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((VHHeader)holder).thisWeekBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    ((VHHeader)holder).thisMonthBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
                    ((VHHeader)holder).allTimeBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    statsState = StatsState.THISMONTH.toString();
                    initiateCounts(holder);
                }
            });

            ((VHHeader) holder).allTimeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((VHHeader)holder).thisWeekBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    ((VHHeader)holder).thisMonthBtn.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    ((VHHeader)holder).allTimeBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
                    statsState = StatsState.ALLTIME.toString();
                    initiateCounts(holder);
                }
            });

            // Runs on every header bind so the counts match whatever period statsState currently
            // holds.
            initiateCounts(holder);

            // A null user or name part leaves the name empty instead of failing the bind.
            try {
                ((VHHeader) holder).kidsName.setText(currentPlayer.user.firstName+" "+currentPlayer.user.lastName);
            }catch(NullPointerException e){
                ((VHHeader) holder).kidsName.setText("");
            }

            // Shows the first organization's name; an empty list or any null link in the chain
            // shows blank text.
            try {
                if(currentKid.organizations.items.size()>0){
                    ((VHHeader) holder).kidsUsername.setText(currentKid.organizations.items.get(0).name);
                }

                else{
                    ((VHHeader) holder).kidsUsername.setText("");
                }
            }catch(NullPointerException e){
                ((VHHeader) holder).kidsUsername.setText("");
            }

            // Without a team there is nothing to remove the player from, so the button is only
            // hidden, still taking its space.
            if(team != null){
                ((VHHeader) holder).settingsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chooser has a single entry, and picking it starts the removal flow.
                        final CharSequence[] items = {"Remove Player"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Choose");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                if (items[item].equals("Remove Player")) {
                                    // The cast requires the adapter's context to be an Activity.
                                    api = new RestApi((Activity) context);
                                    api.checkInternet(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The removal call runs off the UI thread with a
                                            // "Removing player.." label. Its result is handed to
                                            // onComplete and any thrown exception to onError.
                                            BackgroundWorker.run(context, "Removing player..", new BackgroundWorker.TaskHandler() {

                                                @Override
                                                public void onError(Exception e) {
                                                    try {
                                                        e.printStackTrace();
                                                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                                                        Log.d("comp", "err");
                                                    } catch (Exception ex) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onComplete(Object result) {
                                                    try {
                                                        Response<ResponseBody> res = (Response<ResponseBody>) result;
                                                        // Both 200 and 204 count as success. Any other code
                                                        // is read as a JSON error body.
                                                        if (res.code() == 200 || res.code() == 204) {
                                                            Toast.makeText(context, "Kid successfully removed from team!", Toast.LENGTH_SHORT).show();
                                                        }

                                                        // if not ok get error
                                                        else {
                                                            JSONObject obj;
                                                            // A server "message" field is shown as a dialog; a
                                                            // body without it falls back to the generic error
                                                            // string.
                                                            obj = new JSONObject(res.errorBody().string());
                                                            if (obj.has("message")) {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                                                builder.setMessage(obj.getString("message"));
                                                                builder.setNeutralButton("OK", null);
                                                                builder.show();
                                                            } else
                                                                Toast.makeText(context, context.getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (Exception e) {
                                                        // Covers a failed cast, an unreadable error body and
                                                        // non-JSON text alike.
                                                        Toast.makeText(context, "Can't remove Kid", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public Object backgroundTask() throws Exception {
                                                    // The delete request carries a one-element list
                                                    // holding only the player's user href.
                                                    TeamMemberModel teamMemberModel = new TeamMemberModel();
                                                    teamMemberModel.userHref = currentPlayer.user.href;
                                                    ArrayList<TeamMemberModel> list = new ArrayList<TeamMemberModel>();
                                                    list.add(teamMemberModel);
                                                    // Retrofit's execute() is a blocking call, which is
                                                    // allowed here because this method runs in the
                                                    // background.
                                                    return api.deleteMember(team.getHrefId(), list).execute();
                                                }
                                            });
                                        }
                                    });

                                } else if (items[item].equals("Cancel")) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.show();
                    }
                });
            }else{
                ((VHHeader) holder).settingsBtn.setVisibility(View.INVISIBLE);
            }
            // Falls back to a single space when the avatar URL is null, so a cache key always
            // exists.
            String profileName=" ";
            try {
                // Keeps the last path segment as the file name, for example ".../avatars/abc.png"
                // gives "abc.png".
                String[]imgNames =currentPlayer.user.avatarURL.split("/");
                profileName = imgNames[imgNames.length - 1];
            }catch(Exception e){
                Log.e("Exception ",e.toString());
            }
            ((VHHeader) holder).profileImage.setImageBitmap(null);
            // Three paths follow: a bitmap already in the map is shown directly, a cached file is
            // decoded, and otherwise a download is started.
            if (!bmpImages.containsKey(profileName)) {
                // Prefers the app's external files directory and switches to internal files when
                // external storage is not mounted or the directory is unavailable.
                File cacheFileProfileImage = new File(context.getExternalFilesDir(null), profileName);

                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // We can read and write the media
                    if (context.getExternalFilesDir(null) == null)
                        cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                } else {
                    // Load another directory, probably local memory
                    cacheFileProfileImage = new File(context.getFilesDir(), profileName);
                }


                // The file name alone decides a cache hit, so two URLs ending in the same segment
                // share one file.
                if (cacheFileProfileImage.exists()) {
                    // The first decode reads only the image bounds. They feed the sample size, so
                    // the second decode loads a reduced bitmap of roughly maxImageHeigh pixels.
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                    bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap scaledBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);

                    // After this put the key is present, so the posted rebind takes the direct
                    // branch instead of decoding again.
                    bmpImages.put(profileName, scaledBitmap);
                    // Posting defers the refresh until the current bind returns, rather than
                    // requesting a change from inside onBindViewHolder.
                    android.os.Handler handler1 = new android.os.Handler();
                    handler1.post(new Runnable() {
                        @Override
                        public void run() {
                            CoachLeaderBoardSkillsInfoProfileAdapter.this.notifyItemChanged(position);
                        }
                    });
                } else {
                    Log.e("Image   asd",profileName+"//  "+position);
                    // Final copies let the anonymous listener use the name and file after this
                    // bind returns.
                    final String finaProfileImageName = profileName;
                    final File finalCacheFileProfileImage = cacheFileProfileImage;
                    // On completion the listener ignores its bitmap argument and decodes the cache
                    // file with the same two-pass sampling.
                    mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                        @Override
                        public void onImageDownloaded(int downloadedPosition, boolean isDownloaded, Bitmap bitmap, String imgName) {
                            if (finalCacheFileProfileImage.exists()) {
                                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                                bmOptions.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                                bmOptions.inJustDecodeBounds = false;
                                Bitmap scaledBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                                bmpImages.put(finaProfileImageName, scaledBitmap);
                            }

                            // If no bitmap made it into the map the image stays cleared; otherwise
                            // the row is refreshed so the next bind shows it from the map.
                            if (!bmpImages.containsKey(finaProfileImageName)) {
                                ((CoachLeaderBoardSkillsInfoProfileAdapter.VHHeader) holder).profileImage.setImageBitmap(null);
                            } else {
                                notifyItemChanged(position);
                            }
                        }
                    };
                    ((VHHeader) holder).profileImage.setImageBitmap(null);
                    // The task is given the position, the listener and the target file name. The
                    // download URL comes from currentKid.avatarURL, not from the player whose URL
                    // gave the name.
                    GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                    // Clearing the field drops the adapter's reference; the task keeps its own.
                    mPrivateImageProfileListener = null;
                    // Failures when starting the download are swallowed, which leaves the header
                    // image empty.
                    try {
                        task.execute(this.currentKid.avatarURL);
                    } catch (Exception e) {
                    }
                }
            }else{
                ((VHHeader) holder).profileImage.setImageBitmap(bmpImages.get(profileName));
            }
        }
        // For three items the count is 4, so binding position 3, the last row, calls loadMore.
        // With no items the header at position 0 is itself last and fires it.
        if(position >= getItemCount() - 1){
            loadMoreItemsInTheListListener.loadMore( "last Item " + position );
        }
    }

    /**
     * One more than the item count because of the header row; the empty-list guard in the
     * constructor keeps this at least 1.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        try{
            itemCount = this.data.items.size() +1;
        }catch(Exception e){

        }
        return itemCount;
    }

    /**
     * Only position 0 is the header, so item rows always map to data.items[position - 1].
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) return TYPE_HEADER;
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Looks up every row view once, when the holder is created; the progress bar is a pair of
     * views whose weights are set at bind time.
     */
    class VHItem extends ViewHolder {
        TextView pathName;
        TextView infoText;
        TextView textProsentage;
        View viewProsentageLeft,viewProsentageRight;
        LinearLayout rowContainer;

        public VHItem(View itemView) {
            super(itemView);
            pathName = (TextView) itemView.findViewById(R.id.path_name);
            infoText = (TextView) itemView.findViewById(R.id.info_text);
            textProsentage = (TextView) itemView.findViewById(R.id.textProsentage);
            viewProsentageLeft = itemView.findViewById(R.id.viewProsentageleft);
            viewProsentageRight = itemView.findViewById(R.id.viewProsentageRight);
            rowContainer = (LinearLayout) itemView.findViewById(R.id.coach_my_teams_linear_layout);
        }
    }

    /**
     * Holds the header's labels, period buttons, count fields, settings button and avatar view.
     */
    class VHHeader extends ViewHolder{
        TextView kidsName;
        TextView kidsUsername;
        TextView thisWeekBtn;
        TextView thisMonthBtn;
        TextView allTimeBtn;
        TextView countGoals;
        TextView countCups;
        TextView countBadges;
        TextView countFreestyle;
        ImageView settingsBtn;
        CircleImageView profileImage;

        public VHHeader(View itemView) {
            super(itemView);
            kidsName = (TextView) itemView.findViewById(R.id.kids_name);
            kidsUsername = (TextView) itemView.findViewById(R.id.kids_username);
            thisWeekBtn = (TextView) itemView.findViewById(R.id.this_week);
            // Marks this week as selected when the header is created, matching the default
            // statsState.
            thisWeekBtn.setTextColor(context.getResources().getColor(R.color.blue_button));
            thisMonthBtn = (TextView) itemView.findViewById(R.id.this_month);
            allTimeBtn = (TextView) itemView.findViewById(R.id.all_time);
            countGoals = (TextView) itemView.findViewById(R.id.count_goals);
            countCups = (TextView) itemView.findViewById(R.id.count_cups);
            countBadges = (TextView) itemView.findViewById(R.id.count_badges);
            countFreestyle = (TextView) itemView.findViewById(R.id.count_freestyle);
            settingsBtn = (ImageView) itemView.findViewById(R.id.settings_btn);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
        }
    }

    /**
     * Base holder for both row kinds. Its root view forwards clicks to the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtHeader;

        public ViewHolder(View v) {
            super(v);
            // Sets this holder as the click handler on the whole row view; views with their own
            // listeners, like rowContainer, handle their own clicks.
            v.setOnClickListener(this);
        }

        /**
         * Reports getAdapterPosition(), the current position, which includes the header offset. A
         * null listener ignores the click.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Must only be given the header holder, since every branch casts to VHHeader. Each of the four
     * fields sits in its own try block, so a missing stats branch blanks only that field.
     */
    public void initiateCounts(final ViewHolder holder){
        try{
            // Goals show the challenge count for the chosen period; a null anywhere on the stats
            // path blanks only this field.
            if(statsState.equals("THISWEEK")){
                ((VHHeader) holder).countGoals.setText(""+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.count);
            }else if(statsState.equals("THISMONTH")){
                ((VHHeader) holder).countGoals.setText(""+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.count);
            }else if(statsState.equals("ALLTIME")){
                ((VHHeader) holder).countGoals.setText(""+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.count);
            }
        }catch(NullPointerException e){
            ((VHHeader) holder).countGoals.setText("");
        }
        try{
            // Cups show the challenge points from the same population stats as goals.
            if(statsState.equals("THISWEEK")){
                ((VHHeader) holder).countCups.setText(""+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.points);
            }else if(statsState.equals("THISMONTH")){
                ((VHHeader) holder).countCups.setText(""+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.points);
            }else if(statsState.equals("ALLTIME")){
                ((VHHeader) holder).countCups.setText(""+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points);
            }
        }catch(NullPointerException e){
            ((VHHeader) holder).countCups.setText("");
        }
        try{
            // Badges read a separate badges node under the chosen period rather than the challenge
            // stats.
            if(statsState.equals("THISWEEK")){
                ((VHHeader) holder).countBadges.setText(""+currentKid.statsByPeriod.stats.thisWeek.badges.count);
            }else if(statsState.equals("THISMONTH")){
                ((VHHeader) holder).countBadges.setText(""+currentKid.statsByPeriod.stats.thisMonth.badges.count);
            }else if(statsState.equals("ALLTIME")){
                ((VHHeader) holder).countBadges.setText(""+currentKid.statsByPeriod.stats.allTime.badges.count);
            }
        }catch(NullPointerException e){
            ((VHHeader) holder).countBadges.setText("");
        }
        // Freestyle shows win-loss-draw joined by hyphens, so 5 wins, 2 losses and 1 draw read
        // "5-2-1".
        try{
            if(statsState.equals("THISWEEK")){
                ((VHHeader) holder).countFreestyle.setText(currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.win+"-"+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.loss+"-"+currentKid.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.draw);
            }else if(statsState.equals("THISMONTH")){
                ((VHHeader) holder).countFreestyle.setText(currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.win+"-"+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.loss+"-"+currentKid.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.draw);
            }else if(statsState.equals("ALLTIME")){
                ((VHHeader) holder).countFreestyle.setText(currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.win+"-"+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.loss+"-"+currentKid.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.draw);
            }
        }catch(NullPointerException e){
            ((VHHeader) holder).countFreestyle.setText("");
        }

    }
}
