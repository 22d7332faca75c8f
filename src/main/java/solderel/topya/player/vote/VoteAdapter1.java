/*
 * Feeds a RecyclerView with vote challenges, each row pairing a home and an away team with names,
 * video thumbnails and either vote buttons or result bars. Rows read from voteHeaders.items, and
 * thumbnails are looked up first in the shared bmpImages map, then in a file cache, and are
 * otherwise fetched by GetXMLTask, whose callback decodes the file and rebinds the row. A vote
 * button calls voteForItem, which sends a PUT in the background and swaps the returned challenge
 * into the list before redrawing that row. Binding the last row asks the listener for more items,
 * which callers append with addItemsToAdapter and show with updateRecyclerView.
 */
package solderel.topya.player.vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.VoteChallengesModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class VoteAdapter1 extends RecyclerView.Adapter<VoteAdapter1.ViewHolder> {
    /**
     * Its items list is the adapter's only data; getItemCount, binding and voting all index into
     * it by row position.
     */
    public VoteChallengesModel voteHeaders;
    private Context context;

    private MyGlobalFunctions myGlobalFunctions;
    /**
     * Decoded thumbnails keyed by the file name of their URL, so two URLs ending in the same name
     * share one entry; entries are only ever added here.
     */
    public HashMap<String, Bitmap> bmpImages = new HashMap<String, Bitmap>();
    LoadMoreItemsInTheList loadMoreItemsInTheListListener;
    private Dialog dialogCreate;

    OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Reassigned on every bind that starts a download; each GetXMLTask keeps the listener instance
     * it was built with.
     */
    ImageDoneDownloadingListener mPrivateRowImageListener, mPrivateRowBadgeListener;
    private RestApi api;

    public VoteAdapter1(Context context, LoadMoreItemsInTheList loadMoreItemsInTheListListener,
                        VoteChallengesModel myDataset) {
        this.voteHeaders = myDataset;
        this.context = context;
        this.loadMoreItemsInTheListListener = loadMoreItemsInTheListListener;
        myGlobalFunctions = new MyGlobalFunctions(context);
    }

    /**
     * Caches the row's views once per inflated layout; a click on the whole row reports the
     * holder's current adapter position to the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader, txtAwayTeam, txtHomeTeam;
        public ImageView imageAwayTeam, imageHomeTeam;
        private final Button btnVoteHome, btnVoteAway;
        public LinearLayout linearReviewVotes;
        public TextView count_votes1, count_votes2;
        public ImageView vote_btn2, vote_btn1;
        public View percent_container21, percent_container22, percent_container11, percent_container12;

        public ViewHolder(View v) {
            super(v);

            txtHeader = (TextView) v.findViewById(R.id.txtHeader);
            txtAwayTeam = (TextView) v.findViewById(R.id.txtAwayTeam);
            txtHomeTeam = (TextView) v.findViewById(R.id.txtHomeTeam);
            imageAwayTeam = (ImageView) v.findViewById(R.id.imageAwayTeam);
            imageHomeTeam = (ImageView) v.findViewById(R.id.imageHomeTeam);

            btnVoteHome = (Button) v.findViewById(R.id.btnVoteHome);
            btnVoteAway = (Button) v.findViewById(R.id.btnVoteAway);

            linearReviewVotes = (LinearLayout) v.findViewById(R.id.linearReviewVotes);
            count_votes1 = (TextView) v.findViewById(R.id.count_votes1);
            count_votes2 = (TextView) v.findViewById(R.id.count_votes2);
            vote_btn2 = (ImageView) v.findViewById(R.id.vote_btn2);
            vote_btn1 = (ImageView) v.findViewById(R.id.vote_btn1);
            percent_container21 = v.findViewById(R.id.percent_container21);
            percent_container22 = v.findViewById(R.id.percent_container22);
            percent_container11 = v.findViewById(R.id.percent_container11);
            percent_container12 = v.findViewById(R.id.percent_container12);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is no
                // longer in the adapter, so listeners may receive -1.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public VoteAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vote_row1, parent, false);

        return new ViewHolder(v);
    }

    /**
     * href is the team's vote link and positionPom the row to refresh; the network check runs
     * first, then the PUT runs off the UI thread, and the reply replaces that row's challenge.
     */
    public void voteForItem(final String href, final int positionPom) {

        // The context is cast to Activity, so the adapter must be built with an Activity context
        // or this throws ClassCastException.
        api = new RestApi((Activity) context);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(context, "Loading..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        // Shows a toast; any failure while showing it is swallowed so the error
                        // path cannot crash.
                        try {
                            e.printStackTrace();
                            Toast.makeText(context, "Something went wrong with Voting...", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception exp) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The body arrives untyped, so it is serialised back to JSON and
                            // parsed again as a ChallengeClass.
                            Response<Object> res = (Response<Object>) result;
                            ChallengeClass challengeClass = new Gson().fromJson(new Gson().toJson(res.body()), ChallengeClass.class);
                            // A refused vote has no body; the row keeps its challenge.
                            if (!res.isSuccess() || challengeClass == null) {
                                Toast.makeText(context, "Something went wrong with Voting...", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The updated challenge carries new vote totals, so the rebind below
                            // switches this row from buttons to result bars.
                            voteHeaders.items.set(positionPom, challengeClass);

                            notifyItemChanged(positionPom);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() blocks, which is fine here because the background task runs
                        // off the UI thread.
                        return api.callPutMethod(href).execute();
                    }
                });
            }
        });
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        ChallengeClass data = new ChallengeClass();
        // Each text field sits in its own try block, so a missing team or name blanks only that
        // field; if the position is out of range, data stays the empty default.
        try {
            data = voteHeaders.items.get(position);

            holder.txtHomeTeam.setText(data.homeTeam.teamName);

        } catch (Exception e) {
            holder.txtHomeTeam.setText(" ");
        }
        try {

            holder.txtAwayTeam.setText(data.awayTeam.teamName);

        } catch (Exception e) {
            holder.txtAwayTeam.setText(" ");
        }
        try {
            holder.txtHeader.setText(data.name);

        } catch (Exception e) {
            holder.txtHeader.setText(" ");

        }

        String imageBadgeName, finaBadgeName;

        // Default key used when the team has no thumbnail; the lookups below then use this
        // single-space name.
        imageBadgeName = " ";
        try {
            // Takes the last thumbnail and keeps its final path segment as the key, e.g. a URL
            // ending in a/b/c.jpg gives c.jpg.
            String[] fullName = data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size() - 1).mediaUrl.split("/");
            imageBadgeName = fullName[fullName.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        // Clears the image left by a recycled row before any load starts.
        holder.imageHomeTeam.setImageBitmap(null);

        if (!bmpImages.containsKey(imageBadgeName)) {
            // The cache file lives in the app's external files directory when storage is mounted
            // and that directory exists; otherwise it falls back to internal files.
            File cacheFileBadge = new File(context.getExternalFilesDir(null), imageBadgeName);
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Environment.MEDIA_MOUNTED - We can read and write the media
                if (context.getExternalFilesDir(null) == null) {
                    // Unable to create external cache directory
                    cacheFileBadge = new File(context.getFilesDir(), imageBadgeName);
                }
            } else {
                cacheFileBadge = new File(context.getFilesDir(), imageBadgeName);
            }

            if (cacheFileBadge.exists()) {

                // Get the dimensions of the View
                int targetW = 100;
                int targetH = 100;

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // First pass reads only the image's dimensions, without allocating pixels, so the
                // sample size can be chosen before decoding.
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileBadge.getAbsolutePath(), bmOptions);

                // The returned factor shrinks the decode toward the 100 by 100 target; for
                // example, a factor of 4 gives a quarter of the width and height.
                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, targetW, targetH);

                // Decode the image file into a Bitmap sized to fill the View
                bmOptions.inJustDecodeBounds = false;

                Bitmap bitmap2 = BitmapFactory.decodeFile(cacheFileBadge.getAbsolutePath(), bmOptions);
                bmpImages.put(imageBadgeName, bitmap2);

                // RecyclerView forbids change notifications during a bind, so the refresh is
                // posted; the next bind finds the key in bmpImages and shows it directly.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });


            } else {


                // Copied into locals the anonymous listener can capture.
                finaBadgeName = imageBadgeName;
                final File finalCacheFileBadge = cacheFileBadge;

                mPrivateRowBadgeListener = new ImageDoneDownloadingListener() {

                    @Override
                    public void onImageDownloaded(int downloadedPosition, boolean isItDownloaded,
                                                  Bitmap bitmap, String imgName) {

                        // The callback's bitmap argument is not used; the row decodes the cached
                        // file itself, in the same two passes as above.
                        if (finalCacheFileBadge.exists()) {

                            // Get the dimensions of the View
                            int targetW = 100;
                            int targetH = 100;
                            // Get the dimensions of the bitmap
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileBadge.getAbsolutePath(), bmOptions);

                            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, targetW, targetH);

                            // Decode the image file into a Bitmap sized to fill the View
                            bmOptions.inJustDecodeBounds = false;

                            Bitmap bitmap2 = BitmapFactory.decodeFile(finalCacheFileBadge.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaBadgeName, bitmap2);


                        }

                        // Only a decoded entry triggers a rebind of the captured position;
                        // otherwise the image stays cleared.
                        if (!bmpImages.containsKey(finaBadgeName)) {

                            holder.imageHomeTeam.setImageBitmap(null);

                        } else {
                            notifyItemChanged(position);
                        }

                    }
                };


                holder.imageHomeTeam.setImageBitmap(null);

                GetXMLTask task = new GetXMLTask(context, mPrivateRowBadgeListener, imageBadgeName);
                try {
                    // Downloads the last thumbnail; a team with no thumbnails throws here and the
                    // exception is swallowed, leaving the image blank.
                    task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e1) {
                }
            }
        } else {
            holder.imageHomeTeam.setImageBitmap(bmpImages.get(imageBadgeName));
        }


        // The away-team thumbnail follows the same map, file-cache and download steps as the home
        // team above.
        String imageVideoName, finaImageVideoName;

        imageVideoName = " ";
        try {
            String[] fullName = data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size() - 1).mediaUrl.split("/");
            imageVideoName = fullName[fullName.length - 1];
        } catch (Exception e) {
            Log.e("Exception ", e.toString());
        }

        holder.imageAwayTeam.setImageBitmap(null);

        // A hit in the shared map skips the disk entirely and goes straight to the else branch
        // below.
        if (!bmpImages.containsKey(imageVideoName)) {

            File cacheFileImageVideo = new File(context.getExternalFilesDir(null), imageVideoName);
            String state = Environment.getExternalStorageState();

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // Environment.MEDIA_MOUNTED - We can read and write the media
                if (context.getExternalFilesDir(null) == null) {
                    // Unable to create external cache directory
                    cacheFileImageVideo = new File(context.getFilesDir(), imageVideoName);
                }
            } else {
                cacheFileImageVideo = new File(context.getFilesDir(), imageVideoName);
            }

            if (cacheFileImageVideo.exists()) {

                // Get the dimensions of the View
                int targetW = 100;
                int targetH = 100;

                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileImageVideo.getAbsolutePath(), bmOptions);

                bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, targetW, targetH);

                // Decode the image file into a Bitmap sized to fill the View
                bmOptions.inJustDecodeBounds = false;

                Bitmap bitmap2 = BitmapFactory.decodeFile(cacheFileImageVideo.getAbsolutePath(), bmOptions);
                bmpImages.put(imageVideoName, bitmap2);

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(position);
                    }
                });


            } else {


                finaImageVideoName = imageVideoName;
                final File finalCacheFileImageVideo = cacheFileImageVideo;

                mPrivateRowImageListener = new ImageDoneDownloadingListener() {

                    @Override
                    public void onImageDownloaded(int downloadedPosition, boolean isItDownloaded,
                                                  Bitmap bitmap, String imgName) {


                        if (finalCacheFileImageVideo.exists()) {

                            // Get the dimensions of the View
                            int targetW = 100;
                            int targetH = 100;
                            // Get the dimensions of the bitmap
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(finalCacheFileImageVideo.getAbsolutePath(), bmOptions);

                            bmOptions.inSampleSize = myGlobalFunctions.calculateInSampleSize(bmOptions, targetW, targetH);

                            // Decode the image file into a Bitmap sized to fill the View
                            bmOptions.inJustDecodeBounds = false;

                            Bitmap bitmap2 = BitmapFactory.decodeFile(finalCacheFileImageVideo.getAbsolutePath(), bmOptions);
                            bmpImages.put(finaImageVideoName, bitmap2);


                        }

                        if (!bmpImages.containsKey(finaImageVideoName)) {

                            holder.imageAwayTeam.setImageBitmap(null);

                        } else {
                            notifyItemChanged(position);
                        }

                    }
                };


                holder.imageAwayTeam.setImageBitmap(null);

                // Each download gets its own listener and uses the name only as its file key.
                GetXMLTask task = new GetXMLTask(context, mPrivateRowImageListener, imageVideoName);
                try {
                    task.execute(data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size() - 1).mediaUrl);
                } catch (Exception e1) {
                }
            }
        } else {
            holder.imageAwayTeam.setImageBitmap(bmpImages.get(imageVideoName));
        }
        // Captured so the click handler can size its lookup from the challenge bound to this row.
        final ChallengeClass finalData = data;
        holder.imageAwayTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    // Plays the second-to-last video entry, e.g. index 1 of three; with fewer than
                    // two entries the index goes negative, the exception is caught and an empty
                    // URI is opened instead.
                    i.setDataAndType(Uri.parse(voteHeaders.items.get(position).awayTeam.video.videoMedia.get(finalData.awayTeam.video.videoMedia.size() - 2).mediaUrl), "video/*");
                } catch (Exception e) {
                    i.setDataAndType(Uri.parse(""), "video/*");
                }
                context.startActivity(i);
            }
        });
        final ChallengeClass finalData2 = data;
        holder.imageHomeTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                try {
                    i.setDataAndType(Uri.parse(voteHeaders.items.get(position).homeTeam.video.videoMedia.get(finalData2.homeTeam.video.videoMedia.size() - 2).mediaUrl), "video/*");
                } catch (Exception e) {
                    i.setDataAndType(Uri.parse(""), "video/*");
                }
                context.startActivity(i);
            }
        });
        holder.btnVoteHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Votes with the home team's link for this row; any exception, such as a
                    // missing team, is swallowed.
                    voteForItem(voteHeaders.items.get(position).homeTeam.voteHref, position);
                } catch (Exception e) {
                }
            }
        });
        holder.btnVoteAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    voteForItem(voteHeaders.items.get(position).awayTeam.voteHref, position);
                } catch (Exception e) {
                }
            }
        });
        try {
            // Any votes cast shows the result bars and hides both buttons; with no votes, or on an
            // exception, the buttons show instead.
            if (data.totalVotes > 0) {
                holder.linearReviewVotes.setVisibility(View.VISIBLE);
                holder.btnVoteAway.setVisibility(View.GONE);
                holder.btnVoteHome.setVisibility(View.GONE);

                try {
                    // Share of all votes for the home team; the int cast drops any fraction, so 2
                    // of 3 votes shows 66%.
                    float tempVotes = (data.homeTeam.votes.count * 100) / data.totalVotes;
                    holder.count_votes1.setText((int) tempVotes + "%");
                    // Both bars have zero width and share the row by weight, so 66 and 34 split it
                    // in that ratio at a fixed height of 7 px.
                    LinearLayout.LayoutParams parameter = new LinearLayout.LayoutParams(0, 7, tempVotes);
                    LinearLayout.LayoutParams parameter2 = new LinearLayout.LayoutParams(0, 7, 100 - tempVotes);
                    holder.percent_container11.setLayoutParams(parameter);
                    holder.percent_container12.setLayoutParams(parameter2);
                    // The marker shows only beside the team this user voted for.
                    if (data.homeTeam.myVote) {
                        holder.vote_btn1.setVisibility(View.VISIBLE);
                    } else {
                        holder.vote_btn1.setVisibility(View.INVISIBLE);

                    }
                } catch (Exception exp) {
                    // A missing team or vote count shows 0% and no marker; the bar weights keep
                    // their earlier values.
                    holder.vote_btn1.setVisibility(View.INVISIBLE);
                    holder.count_votes1.setText("0%");
                }
                try {
                    float tempVotes2 = (data.awayTeam.votes.count * 100) / data.totalVotes;
                    holder.count_votes2.setText((int) tempVotes2 + "%");
                    LinearLayout.LayoutParams parameter21 = new LinearLayout.LayoutParams(0, 7, tempVotes2);
                    LinearLayout.LayoutParams parameter22 = new LinearLayout.LayoutParams(0, 7, 100 - tempVotes2);
                    holder.percent_container21.setLayoutParams(parameter21);
                    holder.percent_container22.setLayoutParams(parameter22);
                    if (data.awayTeam.myVote) {
                        holder.vote_btn2.setVisibility(View.VISIBLE);
                    } else {
                        holder.vote_btn2.setVisibility(View.INVISIBLE);

                    }
                } catch (Exception exp) {
                    holder.vote_btn2.setVisibility(View.INVISIBLE);
                    holder.count_votes2.setText("0%");
                }
            } else {
                holder.linearReviewVotes.setVisibility(View.GONE);
                holder.btnVoteAway.setVisibility(View.VISIBLE);
                holder.btnVoteHome.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            holder.linearReviewVotes.setVisibility(View.GONE);
            holder.btnVoteAway.setVisibility(View.VISIBLE);
            holder.btnVoteHome.setVisibility(View.VISIBLE);
        }
        // Binding the last row asks for more items; this fires again on every rebind of that row,
        // including the posted image refreshes.
        if (position >= getItemCount() - 1) {
            loadMoreItemsInTheListListener.loadMore("last Item " + position);
        }
    }

    /**
     * Appends in order without notifying the view; a null or empty list changes nothing, and
     * callers call updateRecyclerView afterwards.
     */
    public void addItemsToAdapter(ArrayList<ChallengeClass> list) {
        if (list != null) {

            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    voteHeaders.items.add(list.get(i));
                }


            }


        }
    }

    public void updateRecyclerView() {
        // The refresh is posted to the calling thread's looper, so it runs after the current work
        // finishes; the caller needs a looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, 0);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Returns 0 when the model or its list is null instead of throwing.
        int cnt = 0;
        try {
            cnt = voteHeaders.items.size();
        } catch (Exception e) {
        }
        return cnt;
    }


}
