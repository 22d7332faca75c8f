/*
 * Shows a team's member list as rows of the coach_my_teams_info_row1 layout. Each row holds the
 * member's full name, username, one-based row number and a round avatar that is downloaded in the
 * background. In invited mode a row shows a remind control that re-requests the member's
 * resendHref, and tapping the row does nothing. Otherwise tapping layoutMain opens
 * CoachInfoActivity for that member. A tap on the whole item is also passed, with its adapter
 * position, to an optional OnItemClickListener. The context must be an Activity because it is cast
 * for RestApi.
 */
package solderel.topya.coach.my_teams.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.PlayerLeaderBoardData;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.leaderboard.CoachInfoActivity;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;
import solderel.topya.views.CircleImageView;

public class CoachMyTeamsInfoAdapter1 extends RecyclerView.Adapter<CoachMyTeamsInfoAdapter1.ViewHolder> {

    /**
     * Optional; while null, ViewHolder.onClick ignores item taps.
     */
    private OnItemClickListener mItemClickListener;
    private Dialog dialogCreate;

    public void SetOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private int mPreviousPosition = 0;
    public HashMap<String, Bitmap> bmpImages = new HashMap<>();
    private int maxImageHeigh = 100;
    /**
     * Row source: items is indexed by adapter position, and a null list makes getItemCount report
     * zero.
     */
    public FreeStyleMyTeamItems.MemberClass voteHeaders;
    private Context context;
    /**
     * True switches rows to invited mode, which shows the remind control and disables the detail
     * screen.
     */
    private boolean isInvited;
    /**
     * Recreated on every bind and handed to GetXMLTask, then cleared, so the task's own reference
     * is the one that delivers the image.
     */
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    MyGlobalFunctions myGlobalFunctions;
    private RestApi api;

    /**
     * Forwarded unchanged as EXTRA_TEAM when the detail screen opens.
     */
    public FreeStyleMyTeamItems team;

    // data is passed into the constructor
    public CoachMyTeamsInfoAdapter1(Context context, FreeStyleMyTeamItems.MemberClass myDataset, boolean isInvited, FreeStyleMyTeamItems team) {
        this.voteHeaders = myDataset;
        this.context = context;
        this.isInvited = isInvited;
        // A non-Activity context fails this cast with a ClassCastException while the adapter is
        // being built.
        api = new RestApi((Activity) context);
        this.team = team;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtHeader;
        public TextView txtInfo,txtRowNumber;
        public LinearLayout layoutMain;
        public TextView textViewFirstNumber,textViewSecondNumber,textViewThirdNumber,textViewFourthNumber;
        public TextView imageRemind;
        private final CircleImageView profileImage;
        public LinearLayout remindLayout;
        public ProgressBar progressBar;
        private final ProgressBar mProgressbar;



        public ViewHolder(View v) {
            super(v);
            mProgressbar = (ProgressBar) v.findViewById(R.id.progressBar);
            txtHeader = v.findViewById(R.id.txtName);
            txtInfo =   v.findViewById(R.id.info_text);
            txtRowNumber =   v.findViewById(R.id.txtRowNumber);
            profileImage = (CircleImageView) v.findViewById(R.id.profile_image);
            layoutMain =v.findViewById(R.id.layoutMain);
            textViewFirstNumber= (TextView) v.findViewById(R.id.textView1);
            textViewSecondNumber = (TextView) v.findViewById(R.id.textView2);
            textViewThirdNumber = (TextView) v.findViewById(R.id.textView3);
            textViewFourthNumber = (TextView) v.findViewById(R.id.textView4);
            imageRemind = (TextView) v.findViewById(R.id.buttonRemind);

            remindLayout = v.findViewById(R.id.linearRemindFan);
            // This lookup uses the same id as mProgressbar, so both fields refer to one view.
            progressBar= (ProgressBar) v.findViewById(R.id.progressBar);
            // Covers taps anywhere on the item; layoutMain gets its own listener in
            // onBindViewHolder.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
                // removed or rebound.
                mItemClickListener.onItemClick(view, getAdapterPosition());

            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CoachMyTeamsInfoAdapter1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coach_my_teams_info_row1, parent, false);

        return new CoachMyTeamsInfoAdapter1.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final CoachMyTeamsInfoAdapter1.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        User data =  new User();
        // Each text sits in its own try, so a null list or item blanks only that field. A null
        // list leaves data as an empty User, while a null item makes data null. Concatenation
        // writes a null firstName as the text "null" instead of throwing.
        try{data = voteHeaders.items.get(position);holder.txtHeader.setText(voteHeaders.items.get(position).firstName +" "+ voteHeaders.items.get(position).lastName);}catch (NullPointerException e){ holder.txtHeader.setText("");}
        try{data = voteHeaders.items.get(position);holder.txtInfo.setText(voteHeaders.items.get(position).username); }catch (NullPointerException e){ holder.txtInfo.setText("");}
        // Positions are zero-based, so position 0 is shown as "1".
        try{ holder.txtRowNumber.setText(""+ (position+1)); }catch (NullPointerException e){ holder.txtRowNumber.setText("");}

        // Invited rows show the remind control and hide the fourth number column.
        if(isInvited) {
            holder.remindLayout.setVisibility(View.VISIBLE);
            holder.textViewFourthNumber.setVisibility(View.GONE);
        }

        // The first three number columns are hidden on every row, whatever the mode.
        holder.textViewFirstNumber.setVisibility(View.GONE);
        holder.textViewSecondNumber.setVisibility(View.GONE);
        holder.textViewThirdNumber.setVisibility(View.GONE);


        // Each bind replaces the handler, so it always resends for the member bound at this
        // position.
        holder.imageRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //resend Invitation

                api = new RestApi((Activity) context);
                // The adapter-wide api field is replaced before the request, so every tap uses a
                // fresh RestApi.
                api.checkInternet(new Runnable() {
                    @Override
                    public void run() {

                        BackgroundWorker.run(context, "Resending Invitation Now..", new BackgroundWorker.TaskHandler() {


                            @Override
                            public void onError(Exception e) {
                                try {
                                    e.printStackTrace();
                                    Toast.makeText(context,"Something went wrong..", Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception ex) {

                                }

                            }

                            @Override
                            public void onComplete(Object result) {
                                try {
                                    Response<Object> res = (Response<Object>) result;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // Uses the position captured at bind time and the member's
                                // resendHref; an index past the list end throws here and ends in
                                // onError.
                                return api.readNotification(voteHeaders.items.get(position).resendHref).execute();
                            }


                        });

                    }
                });
            }
        });



        // load data
        String profileName = " ";
        // Keeps the last path segment, so ".../avatars/abc.png" gives "abc.png". With a null
        // avatarURL or null data the exception is logged and the name stays " ".
        try{
            String []imgNames = data.avatarURL.split("/");
            profileName = imgNames[imgNames.length-1];
        }catch (Exception e){
            Log.e("Exception ", e.toString());
        }
        // Clears the previous bitmap so a recycled holder does not show another member's avatar
        // while the download runs.
        holder.profileImage.setImageBitmap(null);
        // Each bind gets a fresh token. A download finishing after the holder was rebound sees a
        // different tag, and its image is dropped.
        final Object bindToken = new Object();
        holder.profileImage.setTag(bindToken);
        mPrivateImageProfileListener = new ImageDoneDownloadingListener() {
            @Override
            public void onImageDownloaded(int imagePosition, boolean nextTask, Bitmap image, String imgName) {
                    if (holder.profileImage.getTag() == bindToken) {
                        holder.profileImage.setImageBitmap(image);
                    }

            }
        };
        GetXMLTask task = new GetXMLTask(context,mPrivateImageProfileListener,profileName,100,true);
        mPrivateImageProfileListener = null;
        try{
            // The progress bar is hidden right after the download starts, whether the start
            // succeeds or throws.
            task.execute(new String[]{data.avatarURL});
            holder.progressBar.setVisibility(View.INVISIBLE);
        }catch (Exception e){
            holder.progressBar.setVisibility(View.INVISIBLE);
        }

        // Records the most recently bound position.
        mPreviousPosition = position;


        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only non-invited rows open the detail screen.
                if (!isInvited){
                    startActivityDetail(position);
                }

            }
        });



    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Starts at zero and stays zero if voteHeaders or its items list is null.
        int size = 0;
        try {
            size = voteHeaders.items.size();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Opens CoachInfoActivity for one member. putExtra accepts these objects only if their types
     * are Parcelable or Serializable. The position must be a valid index into items, or get
     * throws.
     */
    public void startActivityDetail(int position){

        User currentPlayer = voteHeaders.items.get(position);

        // The detail screen receives the member wrapped in a PlayerLeaderBoardData whose user
        // field is set.
        PlayerLeaderBoardData playerLeaderBoardData = new PlayerLeaderBoardData();
        playerLeaderBoardData.user = currentPlayer;

        //Launch detail activity
        Intent i = new Intent(context, CoachInfoActivity.class);
        i.putExtra("userid",currentPlayer.getUserId());
        i.putExtra("username",currentPlayer.username);
        i.putExtra("EXTRA_KID", playerLeaderBoardData);
        i.putExtra("EXTRA_TEAM", team);
        context.startActivity(i);
    }




}
