/*
 * Binds one row per kid in a UserSponsorModel, plus one last row that only shows an add-a-kid
 * button. Each kid row shows a name, an organization and four stats for the period named by the
 * activity-set statsState string. Missing data falls back to "" or zero text. Profile pictures are
 * keyed by the last path segment of avatarURL: a key in the bmpImages memory cache is shown at
 * once, a file on disk is decoded downsampled and the row is rebound, and otherwise GetXMLTask
 * downloads it and its listener decodes the file and rebinds. Clicks reach the single
 * OnItemClickListener: the row passes its view, the settings icon passes null, and the add button
 * passes itself at the last position.
 */
package solderel.topya.parent.my_kids;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;

import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.UserSponsorModel;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class ParentMyKidsAdapter1 extends RecyclerView.Adapter<ParentMyKidsAdapter1.ViewHolder> {
    /**
     * Memory cache keyed by image file name, the same name used for the file on disk. A key stored
     * with a null bitmap, after a failed decode, still counts as cached.
     */
    public HashMap<String, Bitmap > bmpImages = new HashMap<String, Bitmap>();

    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    MyGlobalFunctions myGlobalFunctions;
    /**
     * Target width and height in pixels passed to calculateInSampleSize for every avatar decode.
     */
    private int maxImageHeigh=100;

    /**
     * Must equal one of StatsState's names. Any other value matches no branch in onBindViewHolder,
     * and the stat views keep whatever text the recycled row last had.
     */
    public String statsState = "THISWEEK";

    private Context context;
    /**
     * The activity replaces this on refresh and then calls notifyDataSetChanged.
     */
    public UserSponsorModel voteHeaders;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView user_name,organization_name,countGoals,countCups,countBadges,countFreestyle;
        public CircleImageView profileImage;
        public ImageView settingsBtn;
        public Button btnAddAkid;
        public LinearLayout mainLayout;
        public ProgressBar mProgressbar;
        public ViewHolder(View v) {
            super(v);
            mProgressbar=(ProgressBar)v.findViewById(R.id.progressBar);
            user_name=(TextView)v.findViewById(R.id.user_name);
            organization_name=(TextView)v.findViewById(R.id.organization_name);
            countGoals=(TextView)v.findViewById(R.id.count_goals);
            countCups=(TextView)v.findViewById(R.id.count_cups);
            countBadges=(TextView)v.findViewById(R.id.count_badges);
            countFreestyle=(TextView)v.findViewById(R.id.count_freestyle);
            settingsBtn=(ImageView) v.findViewById(R.id.textSettings);
            profileImage=(CircleImageView) v.findViewById(R.id.imageProfile);
            btnAddAkid=(Button) v.findViewById(R.id.btnAddAKid);
            mainLayout=(LinearLayout) v.findViewById(R.id.layoutMain);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The whole row reports its own view, so the activity treats it as an info click, or
            // as add-a-kid when it is the last position.
            if(mItemClickListener!=null)
                mItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    private OnItemClickListener mItemClickListener;
    // Provide a suitable constructor (depends on the kind of dataset)
    public ParentMyKidsAdapter1(Context context,UserSponsorModel myDataset) {
        voteHeaders=myDataset;
        this.context = context;
    }
    // Create new views (invoked by the layout manager)
    @Override
    public ParentMyKidsAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parent_my_kids_row1, parent, false);
        return new ParentMyKidsAdapter1.ViewHolder(v);
    }
    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The extra position added by getItemCount becomes the add-a-kid row: the kid layout is
        // hidden and the button is shown.
        if(position==getItemCount()-1){
            holder.mainLayout.setVisibility(View.GONE);
            holder.btnAddAkid.setVisibility(View.VISIBLE);
            holder.btnAddAkid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mItemClickListener!=null)
                        mItemClickListener.onItemClick(v, position);
                }
            });
        }else {
            holder.mainLayout.setVisibility(View.VISIBLE);
            holder.btnAddAkid.setVisibility(View.GONE);
            // Safe to index here because every position below getItemCount()-1 is inside
            // players.items.
            PlayerDetailsClass data = voteHeaders.players.items.get(position);
        try {
            holder.user_name.setText(data.username);
        } catch (NullPointerException npe) {
            holder.user_name.setText("");
        }
        try {
            holder.organization_name.setText(data.primaryOrganization.name);
        } catch (NullPointerException npe) {
            holder.organization_name.setText("");
        }
        try {
            // Goals are skill points plus challenge points for the period, for example 12 + 30
            // shows "42". The inner parentheses make that numeric addition before the string join,
            // and a null anywhere in the chain shows "0".
            if(statsState.equals(ParentMyKidsActivity.StatsState.THISWEEK.toString()))
                holder.countGoals.setText(""+(data.statsByPeriod.stats.thisWeek.skills.points+data.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.points));
            else if(statsState.equals(ParentMyKidsActivity.StatsState.THISMONTH.toString()))
                holder.countGoals.setText(""+(data.statsByPeriod.stats.thisMonth.skills.points+data.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.points));
            else if(statsState.equals(ParentMyKidsActivity.StatsState.ALLTIME.toString()))
                holder.countGoals.setText(""+(data.statsByPeriod.stats.allTime.skills.points+data.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.points));
        } catch (NullPointerException npe) {
            holder.countGoals.setText("0");
        }

        //Cups
        try {
            // Cups show the number of challenges in the chosen period.
            if(statsState.equals(ParentMyKidsActivity.StatsState.THISWEEK.toString()))
                holder.countCups.setText(""+data.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.count);
            else if(statsState.equals(ParentMyKidsActivity.StatsState.THISMONTH.toString()))
                holder.countCups.setText(""+data.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.count);
            else if(statsState.equals(ParentMyKidsActivity.StatsState.ALLTIME.toString()))
                holder.countCups.setText(""+data.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.count);
        } catch (NullPointerException npe) {
            holder.countCups.setText("0");
        }

        //Badges
        try {
            if(statsState.equals(ParentMyKidsActivity.StatsState.THISWEEK.toString()))
                holder.countBadges.setText(""+data.statsByPeriod.stats.thisWeek.badges.count);
            else if(statsState.equals(ParentMyKidsActivity.StatsState.THISMONTH.toString()))
                holder.countBadges.setText(""+data.statsByPeriod.stats.thisMonth.badges.count);
            else if(statsState.equals(ParentMyKidsActivity.StatsState.ALLTIME.toString()))
                holder.countBadges.setText(""+data.statsByPeriod.stats.allTime.badges.count);
        } catch (NullPointerException npe) {
            holder.countBadges.setText("0");
        }

        //Freestyle
        try {
            // Freestyle is win-draw-loss, for example 3, 1 and 2 shows "3-1-2".
            if(statsState.equals(ParentMyKidsActivity.StatsState.THISWEEK.toString()))
                holder.countFreestyle.setText(data.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.win+"-"+data.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.draw+"-"+data.statsByPeriod.stats.thisWeek.challengeStatsByPopulation.stats.all.loss);
            else if(statsState.equals(ParentMyKidsActivity.StatsState.THISMONTH.toString()))
                holder.countFreestyle.setText(data.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.win+"-"+data.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.draw+"-"+data.statsByPeriod.stats.thisMonth.challengeStatsByPopulation.stats.all.loss);
            else if(statsState.equals(ParentMyKidsActivity.StatsState.ALLTIME.toString()))
                holder.countFreestyle.setText(data.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.win+"-"+data.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.draw+"-"+data.statsByPeriod.stats.allTime.challengeStatsByPopulation.stats.all.loss);
        } catch (NullPointerException npe) {
            holder.countFreestyle.setText("0-0-0");
        }
        try {
            holder.organization_name.setText(data.primaryOrganization.name);
        } catch (NullPointerException npe) {
            holder.organization_name.setText("");
        }

        // A null view tells the activity to open the settings screen for this kid.
        holder.settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItemClickListener!=null)
                    mItemClickListener.onItemClick(null, position);
            }
        });
        // When avatarURL is null, every such row shares this single-space key. For a URL such as
        // "a/b/c.png", the key becomes "c.png".
        String profileName=" ";
        //Avatar
        try {
            String[] imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }
            // Clears the picture a recycled holder may still show from another row before the new
            // source is chosen.
            holder.profileImage.setImageBitmap(null);

        if (!bmpImages.containsKey(profileName)) {

            // The file goes in the app's external files directory when storage is mounted and that
            // directory exists, and otherwise in internal storage.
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
                // The first decode only reads the dimensions; the sample size then shrinks the
                // image toward 100 by 100 before the real decode.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmpImages.put(profileName, decodedBitmap);

                // Calling notify during a bind is not allowed by RecyclerView, so it is posted;
                // the rebind then takes the memory-cache branch.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                Log.e("Image   asd", profileName + "//  " + position);
                final String finaProfileImageName = profileName;
                final File finalCacheFileProfileImage = cacheFileProfileImage;

                // The holder may already show another row by the time the download finishes. So it
                // clears the image only while it still shows this row, and otherwise rebinds the
                // position from the cache.
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int setPosition, boolean isItDownloaded, Bitmap image, String imgName) {

                        // The passed bitmap is ignored. The file is decoded again with the same
                        // downsampling, so the cache always holds the reduced size.
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaProfileImageName, decodedBitmap);
                        }

                        if (!bmpImages.containsKey(finaProfileImageName)) {
                            if (holder.getAdapterPosition() == position)
                                holder.profileImage.setImageBitmap(null);
                        }
                        else
                            notifyItemChanged(position);
                    }
                };

                    holder.profileImage.setImageBitmap(null);

                // Each bind that downloads builds its own listener above; the field is reset once
                // the task has it.
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                mPrivateImageProfileListener = null;
                try {
                    task.execute(new String[]{data.avatarURL});
                } catch (Exception e) {
                }

                // The spinner stays visible until the row rebinds from the memory cache, which
                // hides it.
                holder.mProgressbar.setVisibility(View.VISIBLE);
            }
        } else {
            holder.profileImage.setImageBitmap(bmpImages.get(profileName));
            holder.mProgressbar.setVisibility(View.GONE);
        }
        }
    }
    @Override
    public int getItemCount() {
        // One extra row is counted for the add-a-kid button, so 3 kids give 4 rows. A null model,
        // players or items gives 0, not 1.
        int size=0;
        try{
            size=voteHeaders.players.items.size()+1;
        }catch (Exception ex){

        }

        return size;
    }
}
