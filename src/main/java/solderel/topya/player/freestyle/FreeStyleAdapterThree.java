/*
 * Binds each challenge from a ChallengeModel into a list row, choosing one of three looks by
 * comparing the row position with section start indices: active challenges with a live countdown,
 * pending ones with their review status, and finished ones with their outcome. getView finds child
 * views through the ViewHolder tag cache, fills in the title, status and team-size texts, sets a
 * click handler that opens the challenge details, then loads a video thumbnail. Thumbnails are
 * cached in bmpImages by file name. On a cache miss, a GetXMLTask is started, and its callback
 * stores the bitmap and calls notifyDataSetChanged so the row rebinds from the cache. Countdown
 * timers are kept per row TextView in rowTimers, so a recycled row's old timer is cancelled before
 * a new one starts.
 */
package solderel.topya.player.freestyle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.ChallengeModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.R;
import solderel.topya.listeners.ImageDoneDownloadingListener;
import solderel.topya.utils.GetXMLTask;
import solderel.topya.utils.MyGlobalFunctions;

public class FreeStyleAdapterThree extends BaseAdapter {
    public ChallengeModel challengesArray = new ChallengeModel();
    /**
     * Thumbnail cache keyed by the last path segment of the thumbnail URL, not the full URL, so
     * two URLs ending in the same file name share one bitmap. A key holding a null bitmap still
     * counts as cached.
     */
    public HashMap<String,Bitmap> bmpImages = new HashMap<String, Bitmap>();
    /**
     * Maps each row's countdown TextView to the timer that writes into it. Rows are recycled, so
     * the key is the view and not the position; getView cancels and removes the entry before it
     * binds new data.
     */
    private HashMap<TextView, CountDownTimer> rowTimers = new HashMap<TextView, CountDownTimer>();
    private ImageDoneDownloadingListener mPrivateImageProfileListener;
    /**
     * Passed, together with the file name, to every GetXMLTask this adapter creates.
     */
    private int maxImageHeigh = 100;
    private LayoutInflater mInflater;
    /**
     * Section start positions in the list: entry 1 is the first pending row and entry 2 the first
     * finished row, and positions below entry 1 are active. Entry 0 is not read here. For example,
     * {0, 4, 7} gives rows 0-3 active, rows 4-6 pending and rows from 7 on finished.
     */
    Integer[] mHeaderPositions ;
    Context context;
    MyGlobalFunctions myGlobalFunctions;


    public FreeStyleAdapterThree(Context context, ChallengeModel localchallengesArray, Integer[] localmHeaderPositions){
        mInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        challengesArray = localchallengesArray;
        mHeaderPositions= localmHeaderPositions;
        this.context = context;

    }
    /**
     * Returns 0 instead of failing when the items list is null, so an unloaded model shows as an
     * empty list.
     */
    public int getCount(){
        int number = 0;
        try {
            number = challengesArray.items.size();
        }catch (Exception e){

        }
        return number;
    }
    /**
     * Rows are not exposed through the adapter; code that needs a challenge reads
     * challengesArray.items by position, as the click handler in getView does.
     */
    public Object getItem(int position)
    {
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View vi;
        // Inflated with the parent for layout params but not attached, because the ListView adds
        // the row itself.
        if (convertView == null)
            vi = mInflater.inflate(R.layout.freestyle_row3, parent, false);
        else vi = convertView;
        ChallengeClass data = null;
        final LinearLayout mainLeftLayout = ViewHolder.get(vi, R.id.mainLeftLayout);
        final ImageView imageLeftLayout = ViewHolder.get(vi, R.id.imageLeftLayout);
        final TextView textViewLeft1 = ViewHolder.get(vi, R.id.textViewleft1);
        final TextView textViewLeft2 = ViewHolder.get(vi, R.id.textViewleft2);
        // The recycled row may still have a running timer from the challenge it showed before.
        // Cancelling it here stops that timer from overwriting the countdown of the challenge
        // bound now. Pending and finished rows therefore end up with no timer at all.
        CountDownTimer oldTimer = rowTimers.remove(textViewLeft2);
        if (oldTimer != null) oldTimer.cancel();
        final TextView textViewLeft3 = ViewHolder.get(vi, R.id.textViewleft3);
        final ProgressBar mProgressbar= ViewHolder.get(vi, R.id.progressBar);
        LinearLayout layoutContainer = ViewHolder.get(vi, R.id.layout_container);
        final TextView textViewRight1 = ViewHolder.get(vi, R.id.in_their_court_txt);
        final ImageView profileImage = ViewHolder.get(vi, R.id.image_profile);
        ImageView playIcon = ViewHolder.get(vi, R.id.play_icon);
        TextView teamMembers = ViewHolder.get(vi, R.id.info_text_vs);
        TextView challengeTitle = ViewHolder.get(vi, R.id.chalengeTitle);
        // If position is past the end of the list or items is null, data stays null, and each
        // later try block falls into its catch and leaves blank or default text.
        try {
            data = challengesArray.items.get(position);
            challengeTitle.setText(data.name);
        }catch (Exception e){
            challengeTitle.setText("");

        }
        try {
            String inYourCourt = data.status;
            textViewRight1.setText(inYourCourt);
        }catch (Exception e){
            textViewRight1.setText("");
        }



        // The handler reads the list again at click time, so it sends whatever challenge is at
        // this position when tapped. Failures, such as a list that has shrunk since, are ignored.
        layoutContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent myIntent = new Intent(context, FreeStyleChallengeInfoActivity.class);
                    myIntent.putExtra("EXTRA_CHALLENGE", challengesArray.items.get(position));
                    context.startActivity(myIntent);
                }catch (Exception e){
                }
            }
        });

        try {
            // Both sides show the same size, so a home teamSize of 3 gives "3V3". A null home team
            // falls back to the away team's size, and with neither the text is " V ".
            teamMembers.setText(data.homeTeam.teamSize+"V"+data.homeTeam.teamSize);
        }catch (Exception e){
            try {
                teamMembers.setText(data.awayTeam.teamSize+"V"+data.awayTeam.teamSize);
            }catch (Exception e2){
                teamMembers.setText(" V ");
            }
        }




        // Rows are restyled only when at least three section positions exist; with fewer, a
        // recycled row keeps the colours and texts of whatever it showed before.
        if (mHeaderPositions.length > 2) {
            if (position >= mHeaderPositions[2]) {
                // Finished challenges: show the outcome
                mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.orange_light));
                imageLeftLayout.setImageResource(R.drawable.icon_scale_orange);
                textViewLeft1.setTextColor(context.getResources().getColor(R.color.orange_dark));
                textViewRight1.setVisibility(View.INVISIBLE);
                textViewRight1.setTextColor(context.getResources().getColor(R.color.orange_dark));
                textViewLeft1.setText("This Challenge \n was a draw!");
                textViewLeft2.setVisibility(View.INVISIBLE);
                textViewLeft3.setVisibility(View.GONE);
                try {
                    // && binds tighter than ||, so this reads as (Home and HomeTeamWon) or (Away
                    // and AwayTeamWon): the player's side is the winner.
                    if (data.playerOnTeam.equalsIgnoreCase("Home") && data.outcome.equalsIgnoreCase("HomeTeamWon")||
                            data.playerOnTeam.equalsIgnoreCase("Away") && data.outcome.equalsIgnoreCase("AwayTeamWon")){
                        // The player's team won
                        mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.orange_dark));
                        imageLeftLayout.setImageResource(R.drawable.icon_trophy_orange);
                        textViewLeft1.setTextColor(context.getResources().getColor(R.color.white));
                        // Only the home teamSize is checked; when it is 1 the label stays blank
                        // instead of naming a team.
                        if(data.homeTeam.teamSize==1){
                            textViewLeft1.setText("");
                        }else if (data.playerOnTeam.equalsIgnoreCase("Home")) {
                            textViewLeft1.setText(String.format(context.getString(R.string.lbl_your_team_won_challenge),data.homeTeam.teamName));

                        }else {
                            textViewLeft1.setText(String.format(context.getString(R.string.lbl_your_team_won_challenge),data.awayTeam.teamName));
                        }
                    }else if(data.outcome.equalsIgnoreCase("Draw")) {

                    }else{
                        // The other team won
                        imageLeftLayout.setImageResource(R.drawable.runner_orange);
                        textViewRight1.setVisibility(View.INVISIBLE);
                        imageLeftLayout.setImageResource(R.drawable.icon_runner_orange);
                        // equalsIgnoreCase lets "AwayTeamwon" match "AwayTeamWon". Only a Home
                        // player facing an away win names the away team; any other case reaching
                        // here names the home team.
                        if(data.playerOnTeam.equalsIgnoreCase("Home") && data.outcome.equalsIgnoreCase("AwayTeamwon")){
                            textViewLeft1.setText(data.awayTeam.teamName+" won this\nChallenge");
                        }else{
                            textViewLeft1.setText(data.homeTeam.teamName+" won this\nChallenge");
                        }
                    }
                } catch(Exception e) {
                }
            } else {
                // The pending defaults assume no challenger has joined yet. The status checks
                // below replace the text, the icon and, for some statuses, the colours; a status
                // that isn't listed keeps these defaults.
                if (position >= mHeaderPositions[1]) {
                    // Pending challenges: show the status

                    mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.blue_light));
                    imageLeftLayout.setImageResource(R.drawable.icon_member_blue);
                    textViewLeft1.setTextColor(context.getResources().getColor(R.color.blue_dark));
                    textViewLeft2.setTextColor(context.getResources().getColor(R.color.blue_dark));
                    textViewLeft3.setTextColor(context.getResources().getColor(R.color.blue_dark));
                    textViewRight1.setVisibility(View.INVISIBLE);
                    textViewRight1.setTextColor(context.getResources().getColor(R.color.blue_dark));
                    textViewLeft1.setText("Pending\nWaiting for \n Challenger");
                    textViewLeft2.setVisibility(View.INVISIBLE);
                    textViewLeft3.setVisibility(View.GONE);
                    try {
                        // A null status throws here, and the catch keeps the defaults.
                        if (data.status.equalsIgnoreCase("ReadyToBeJudged")) {
                            textViewLeft1.setText("Pending\nWaiting to be Judged");
                            imageLeftLayout.setImageResource(R.drawable.icon_pending_judged);
                        } else if (data.status.equalsIgnoreCase("OpenForVoting")) {
                            textViewLeft1.setText("Pending\nWaiting for the Community to Vote");
                            imageLeftLayout.setImageResource(R.drawable.pending_comunity);
                        }else if(data.status.equalsIgnoreCase("PendingRefereeApproval")){
                            textViewLeft1.setText("Pending\nWaiting for Approval");
                            mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.blue_light));
                            imageLeftLayout.setImageResource(R.drawable.icon_satelete);

                            textViewLeft1.setTextColor(context.getResources().getColor(R.color.blue_dark));
                        }else if(data.status.equalsIgnoreCase("Unknown")){
                            textViewLeft1.setText("Pending\n Not Submitted");
                            mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
                            imageLeftLayout.setImageResource(R.drawable.pending_challenge);
                            textViewLeft1.setTextColor(context.getResources().getColor(R.color.white));
                        }else if(data.status.equalsIgnoreCase("RefereeDenied")){
                            textViewLeft1.setText("Declined\n by Judge");
                            textViewLeft1.setTextColor(context.getResources().getColor(R.color.white));
                            mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.red_dark));
                            imageLeftLayout.setImageResource(R.drawable.pending_delete);
                        }
                    } catch(Exception e) {
                    }
                } else {
                    // Active challenges: whose turn it is, with a countdown to the deadline
                    mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.green_light));
                    imageLeftLayout.setImageResource(R.drawable.icon_runner_green);
                    textViewLeft1.setTextColor(context.getResources().getColor(R.color.green_dark));
                    textViewLeft2.setTextColor(context.getResources().getColor(R.color.green_dark));
                    textViewLeft3.setTextColor(context.getResources().getColor(R.color.green_dark));
                    textViewRight1.setVisibility(View.VISIBLE);
                    textViewRight1.setTextColor(context.getResources().getColor(R.color.green_dark));
                    try {
                        // This label is what the thumbnail code later compares with "In Your
                        // Court" to decide whose video to show, and the else branch below replaces
                        // it with the their-court label. That comparison matches only while the
                        // lbl_in_your_court text is exactly that literal.
                        textViewRight1.setText(R.string.lbl_in_your_court);
                        // The player's side holds the turn, so the row turns dark green with white
                        // text, and textViewLeft3 names the opposing team: the home team for an
                        // Away player, the away team for a Home player.
                        if (data.playerOnTeam.equalsIgnoreCase("Away") && data.turn.equalsIgnoreCase("AwayTeam")) {
                            mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.green_dark));
                            imageLeftLayout.setImageResource(R.drawable.icon_clock_green);
                            textViewLeft1.setTextColor(context.getResources().getColor(R.color.white));
                            textViewLeft2.setTextColor(context.getResources().getColor(R.color.white));
                            textViewLeft3.setTextColor(context.getResources().getColor(R.color.white));
                            textViewRight1.setVisibility(View.VISIBLE);
                            textViewRight1.setTextColor(context.getResources().getColor(R.color.green_dark));
                            textViewLeft1.setText(R.string.lbl_you_have);
                            textViewLeft2.setVisibility(View.VISIBLE);
                            textViewLeft3.setVisibility(View.VISIBLE);
                            textViewLeft3.setText(String.format(context.getString(R.string.lbl_left_to_top), data.homeTeam.teamName));
                        } else if (data.playerOnTeam.equalsIgnoreCase("Home") && data.turn.equalsIgnoreCase("HomeTeam")) {
                            mainLeftLayout.setBackgroundColor(context.getResources().getColor(R.color.green_dark));
                            imageLeftLayout.setImageResource(R.drawable.icon_clock_green);
                            textViewLeft1.setTextColor(context.getResources().getColor(R.color.white));
                            textViewLeft2.setTextColor(context.getResources().getColor(R.color.white));
                            textViewLeft3.setTextColor(context.getResources().getColor(R.color.white));
                            textViewLeft1.setText(R.string.lbl_you_have);
                            textViewLeft2.setVisibility(View.VISIBLE);
                            textViewLeft3.setVisibility(View.VISIBLE);
                            textViewLeft3.setText(String.format(context.getString(R.string.lbl_left_to_top), data.awayTeam.teamName));
                        } else {
                            // When it is not the player's turn, the opponent is the one on the
                            // clock, so textViewLeft1 names the opposing team and textViewLeft3
                            // uses the "left to top you" label.
                            textViewRight1.setText(R.string.lbl_in_their_court);
                            if (data.playerOnTeam.equalsIgnoreCase("Away")) {
                                textViewLeft1.setText(String.format(context.getString(R.string.lbl_team_has), data.homeTeam.teamName));
                                textViewLeft2.setVisibility(View.VISIBLE);
                                textViewLeft3.setVisibility(View.VISIBLE);
                                textViewLeft3.setText(R.string.lbl_left_to_top_you);
                            } else {
                                textViewLeft1.setText(String.format(context.getString(R.string.lbl_team_has), data.awayTeam.teamName));
                                textViewLeft2.setVisibility(View.VISIBLE);
                                textViewLeft3.setVisibility(View.VISIBLE);
                                textViewLeft3.setText(R.string.lbl_left_to_top_you);
                            }
                        }
                    } catch(Exception e) {
                        // On any failure, such as a null playerOnTeam or turn, the texts are
                        // blanked but the countdown views stay visible, so the timer below still
                        // shows.
                        textViewLeft1.setText("");
                        textViewLeft2.setVisibility(View.VISIBLE);
                        textViewLeft3.setVisibility(View.VISIBLE);
                        textViewLeft3.setText("");
                    }
                    // A new timer is started on each bind. It writes to this row view's
                    // textViewLeft2 until it finishes or the view is rebound.
                    try {
                        if (data.deadline != null) {
                            // Milliseconds left until the deadline string, which is parsed with
                            // the pattern given here.
                            long timeLeft = MyGlobalFunctions.calculateTimeLeftInMils(challengesArray.items.get(position).deadline, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS"));
                            // Ticks every 1000 ms. The timer is stored under this row's
                            // textViewLeft2, so the next bind of that view cancels it. An Android
                            // CountDownTimer given zero or less calls onFinish at once, which
                            // shows "0:0:0".
                            rowTimers.put(textViewLeft2, new CountDownTimer(timeLeft, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    // Hours come from the whole duration, so they can go past 23.
                                    // Minutes and seconds are read from a UTC calendar set to the
                                    // duration as if it were an epoch time, which yields the
                                    // remainders. For example, 90,061,000 ms gives 25 hours and a
                                    // calendar time of 01:01:01, shown as "25:1:1", with no zero
                                    // padding.
                                    Calendar c = Calendar.getInstance();
                                    c.setTimeInMillis(millisUntilFinished);
                                    c.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                                    textViewLeft2.setText((int) hours + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
                                }

                                public void onFinish() {
                                    textViewLeft2.setText("0:0:0");
                                }
                            }.start());
                        } else {
                            // A missing deadline shows zero time left, and so does a parsing
                            // failure in the catch.
                            textViewLeft2.setText("0:0:0");
                        }
                    } catch(Exception e) {
                        textViewLeft2.setText("0:0:0");
                    }
                }
            }
        }

        // Stays as the cache key when no thumbnail can be found. The download block below then
        // fails on the same lookup and hides the spinner.
        String profileName = " ";
        try{
            String[] imgNames;

            // Decides whose thumbnail is shown. Finished rows take the winner's, or the player's
            // own for any other outcome. Pending rows take the home team's. Active rows labelled
            // "In Your Court" take the opponent's; other active rows take the player's own. The
            // last thumbnail in the list is used each time. The download below repeats this
            // choice, so the two must change together, or the cached file name will not match the
            // downloaded image.
            if (position >= mHeaderPositions[2]){
                if(data.outcome.equalsIgnoreCase("HomeTeamWon")) {
                    //Home team video
                    imgNames = data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                }else if(data.outcome.equalsIgnoreCase("AwayTeamWon")) {
                    //away team video
                    imgNames = data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                }else{
                    if(data.playerOnTeam.equalsIgnoreCase("Home")) {
                        imgNames=  data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                    }else{
                        imgNames=   data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                    }
                }
            }else if(position >= mHeaderPositions[1]){
                imgNames =   data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl.split("/");


            }else if(textViewRight1.getText().toString().equals("In Your Court") ){
                if(data.playerOnTeam.equalsIgnoreCase("Home")) {
                    imgNames=  data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                }else {
                    imgNames=   data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                }
            }else {
                if(data.playerOnTeam.equalsIgnoreCase("Home")) {
                    imgNames=  data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                }else {
                    imgNames=  data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl.split("/");

                }


            }
            // The cache key is the URL's last path segment, so a URL ending in "/thumbs/clip7.jpg"
            // gives "clip7.jpg".
            profileName = imgNames[imgNames.length-1];
        }catch (Exception e){
            Log.e("Exception ", e.toString());

        }

        // Cleared before the cache check, so a recycled row never shows the previous challenge's
        // bitmap while this one loads.
        profileImage.setImageBitmap(null);
        if (!bmpImages.containsKey(profileName)) {
            profileImage.setImageBitmap(null);
            playIcon.setVisibility(View.INVISIBLE);
            final String finalProfileName = profileName;
            // Each bind that misses the cache starts its own task, so a row rebound before its
            // download ends requests the same URL again.
            GetXMLTask task = new GetXMLTask(context, new ImageDoneDownloadingListener() {

                @Override
                public void onImageDownloaded(final int downloadPosition, final boolean isItDownloaded, final Bitmap bitmap, final String imgName) {
                    // The key is put before the check, so containsKey holds and
                    // notifyDataSetChanged runs. The rebind then finds the key, shows the bitmap
                    // and hides the spinner. A null bitmap is stored too, so that file is not
                    // requested again.
                    bmpImages.put(finalProfileName,bitmap);
                    if (!bmpImages.containsKey(finalProfileName)){
                        profileImage.setImageBitmap(null);
                    }else{
                        notifyDataSetChanged();
                    }


                }

            },profileName,maxImageHeigh,true);
            mPrivateImageProfileListener = null;
            // The spinner stays visible until a rebind hits the cache or the execute below throws;
            // the callback never hides it directly.
            mProgressbar.setVisibility(View.VISIBLE);
            try{
                // Finished challenges
                if (position >= mHeaderPositions[2]) {
                    if(data.outcome.equalsIgnoreCase("HomeTeamWon")) {
                        //Home team video
                        task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl);
                    }else if(data.outcome.equalsIgnoreCase("AwayTeamWon")) {
                        //away team video
                        task.execute(data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl);
                    }else{
                        if(data.playerOnTeam.equalsIgnoreCase("Home")) {
                            task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl);
                        }else{
                            task.execute(data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl);
                        }
                    }
                    // Pending challenges
                } else if (position >= mHeaderPositions[1]) {
                    task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl);
                    // Active challenges in the player's court

                } else if(textViewRight1.getText().toString().equals("In Your Court") ){
                    if(data.playerOnTeam.equalsIgnoreCase("Home")) {
                        task.execute(data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl);
                    }else{
                        task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl);
                    }

                }else{

                    if(data.playerOnTeam.equalsIgnoreCase("Home")) {
                        task.execute(data.homeTeam.video.thumbnails.get(data.homeTeam.video.thumbnails.size()-1).mediaUrl);
                    }else{
                        task.execute(data.awayTeam.video.thumbnails.get(data.awayTeam.video.thumbnails.size()-1).mediaUrl);
                    }

                }

            }catch (Exception e){
                mProgressbar.setVisibility(View.GONE);
            }
        }else{

            // Cache hit: the stored bitmap may be null if a download delivered none.
            profileImage.setImageBitmap(bmpImages.get(profileName));
            mProgressbar.setVisibility(View.GONE);
            try {
                // The play icon depends only on the home team's video media, whichever team's
                // thumbnail is shown.
                if (data.homeTeam.video.videoMedia!= null && data.homeTeam.video.videoMedia.isEmpty()==false){
                    playIcon.setVisibility(View.VISIBLE);

                }else{
                    playIcon.setVisibility(View.INVISIBLE);

                }
            }catch (Exception e2){
            }
        }
        return vi;
    }
    /**
     * Caches child views per row in a SparseArray kept as the row view's tag, so findViewById runs
     * once per id per row view and not on every bind. The row's tag must hold nothing else,
     * because it is cast to SparseArray.
     */
    public static class ViewHolder {

        // Generic return type reduces the casting noise in client code
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View paramView, int paramInt)
        {
            SparseArray localSparseArray = (SparseArray)paramView.getTag();
            if (localSparseArray == null)
            {
                localSparseArray = new SparseArray();
                paramView.setTag(localSparseArray);
            }
            View localView = (View)localSparseArray.get(paramInt);
            if (localView == null)
            {
                localView = paramView.findViewById(paramInt);
                localSparseArray.put(paramInt, localView);
            }
            // The caller's target type fixes T; because the cast is unchecked, a wrong type fails
            // with ClassCastException where the result is assigned.
            return (T) localView;
        }
    }
    public void addItemsToAdapter(ArrayList<FreeStyleMyTeamItems> items)
    {
        if(items!=null&&items.size()>0) {
            for (int i=0;i<items.size();i++){

            }
        }
    }
}
