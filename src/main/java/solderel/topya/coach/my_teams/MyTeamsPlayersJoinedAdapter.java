/*
 * Binds a team's member list to rows that each show a member's avatar, looked up by the last path
 * segment of avatarURL. The lookup checks the bmpImages map held by the host CoachMyTeamsActivity,
 * then a file of that name in app storage, then downloads it with GetXMLTask. A file hit is
 * decoded, cached and re-bound through a posted notifyItemChanged; a download reports back through
 * an ImageDoneDownloadingListener that decodes the saved file the same way. The context must be a
 * CoachMyTeamsActivity, since binding casts it. Row taps go to the listener given to
 * SetOnItemClickListener.
 */
package solderel.topya.coach.my_teams;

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
import android.widget.RelativeLayout;

import java.io.File;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class MyTeamsPlayersJoinedAdapter extends RecyclerView.Adapter<MyTeamsPlayersJoinedAdapter.ViewHolder> {



    public FreeStyleMyTeamItems.MemberClass memberClass;
    OnItemClickListener mItemClickListener;

    private Context context;
    /**
     * Passed as both target dimensions to calculateInSampleSize when choosing the sample size for
     * decoding avatars.
     */
    private int maxImageHeigh = 100;
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    MyGlobalFunctions myGlobalFunctions;


    public MyTeamsPlayersJoinedAdapter(Context cnx, FreeStyleMyTeamItems.MemberClass myDataset) {
        memberClass = myDataset;
        context = cnx;
    }

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout container;
         ImageView imageVirtualCoach;


        public ViewHolder(View v) {
            super(v);
            container = (RelativeLayout) v.findViewById(R.id.container);
            imageVirtualCoach = (ImageView) v.findViewById(R.id.imageProfile);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being
                // removed or the data changed before the next layout.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }


    @Override
    public MyTeamsPlayersJoinedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_image_player_row, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyTeamsPlayersJoinedAdapter.ViewHolder holder, int position) {
        String profileName = " ";



        try {
            // The key is the last path segment, so x/y/pic.jpg gives pic.jpg. A missing item or
            // URL leaves the single-space default as the key.
            String[] imgNames = memberClass.items.get(position).avatarURL.split("/");
            profileName = imgNames[imgNames.length - 1];
        } catch (Exception ec) {
            Log.e("Exception ", ec.toString());
        }
        // Clears any image a recycled holder still shows from an earlier row.
        holder.imageVirtualCoach.setImageBitmap(null);

        // Not in the in-memory cache: load from the file cache or download it
        if (!((CoachMyTeamsActivity) context).bmpImages.containsKey(profileName)) {

            // Uses the external app files dir when storage is mounted and that dir exists,
            // otherwise the internal files dir.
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
                // The first pass reads only the image bounds, so inSampleSize can be chosen before
                // the real decode allocates pixels.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                bmOptions.inJustDecodeBounds = false;
                final Bitmap decodedBitmap = BitmapFactory.decodeFile(cacheFileProfileImage.getAbsolutePath(), bmOptions);
                ((CoachMyTeamsActivity) context).bmpImages.put(profileName, decodedBitmap);
                // Posted rather than called directly, because RecyclerView rejects change
                // notifications while it is binding. The re-bind then finds the bitmap in the map
                // and shows it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });
            } else {
                Log.e("Image   asd", profileName + "//  " + position);
                final File finalCacheFileProfileImage = cacheFileProfileImage;
                final String finalProfileName = profileName;
                mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
                    @Override
                    public void onImageDownloaded(int which, boolean done, Bitmap bmp, String profileImgName) {
                        if (finalCacheFileProfileImage.exists()) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);
                            bmOptions.inSampleSize = MyGlobalFunctions.calculateInSampleSize(bmOptions, maxImageHeigh, maxImageHeigh);
                            bmOptions.inJustDecodeBounds = false;
                            Bitmap decodedBitmap = BitmapFactory.decodeFile(finalCacheFileProfileImage.getAbsolutePath(), bmOptions);

                            ((CoachMyTeamsActivity) context).bmpImages.put(finalProfileName, decodedBitmap);

                        }
                        // If the image still is not cached, the holder is cleared only while it
                        // still shows this position, since it may have been recycled for another
                        // row meanwhile. Otherwise the row is re-bound from the map.
                        if (!((CoachMyTeamsActivity) context).bmpImages.containsKey(finalProfileName)) {
                            if (holder.getAdapterPosition() == position) {
                                holder.imageVirtualCoach.setImageBitmap(null);
                            }
                        } else {

                            notifyItemChanged(position);


                        }

                    }
                };
                holder.imageVirtualCoach.setImageBitmap(null);
                // The listener is handed to the task together with the position and file name. The
                // field is cleared right after, so each task keeps its own listener.
                GetXMLTask task = new GetXMLTask(position, context, mPrivateImageProfileListener, profileName);
                mPrivateImageProfileListener = null;

                try {
                    // If the download cannot be started, the exception is dropped and the row
                    // stays blank.
                    task.execute(memberClass.items.get(position).avatarURL);
                } catch (Exception e) {
                }
            }
        } else {
            holder.imageVirtualCoach.setImageBitmap(((CoachMyTeamsActivity) context).bmpImages.get(profileName));
        }


    }

    public void updateRecyclerView() {

        // A zero delay still defers the full refresh to a later run of the current thread's
        // looper, instead of running it inside the caller.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 0);

    }


    @Override
    public int getItemCount() {


        // Returns 0 when the member list or its items are null, because the exception is caught.
        int size = 0;
        try {

            size = memberClass.items.size();
        } catch (Exception ec) {
            ec.printStackTrace();
        }
        return size;

    }


}
