/*
 * Shows a parent's kids in a list with week, month and all-time stat tabs, a notification counter
 * and a trailing add-a-kid row. onCreate sets an adapter over an empty UserSponsorModel and, after
 * an internet check, fetches the sponsor detail in the background and swaps in a new adapter built
 * from the response. Later refreshes reuse the current adapter: they replace its voteHeaders and
 * notify it. Refreshes come from a swipe, from onResume when the static shouldRefresh flag is set,
 * or from a RESULT_OK return for request 1000. The tabs write the adapter's statsState string, and
 * row clicks come back through onItemClick to open the info, settings or add-kid screens.
 */
package solderel.topya.parent.my_kids;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import solderel.topya.Model.User;
import solderel.topya.Model.UserSponsorModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

public class ParentMyKidsActivity extends FragmentActivity implements OnItemClickListener {
    /**
     * Static, so any code in the process can ask for a reload; onResume reads it and clears it
     * after starting one refresh.
     */
    public static boolean shouldRefresh=false;
    private RecyclerView mRecyclerView;
    private ParentMyKidsAdapter1 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RestApi api;
    /**
     * Main-thread handler that drawableCallback uses to run and cancel a drawable's scheduled
     * frames.
     */
    private final Handler handler = new Handler();
    /**
     * The adapter compares its statsState string with these constants' toString() names, so a
     * renamed constant must still match the adapter's default "THISWEEK".
     */
    public enum StatsState{
        THISWEEK,
        THISMONTH,
        ALLTIME,
    }

    private TextView numberOfNotifications;
    private User userMain;
    @Override
    public void onItemClick(View view, int position) {
        // The adapter's last position is always the add-a-kid row, so every other position is a
        // kid.
        if(position!=mAdapter.getItemCount()-1) {
            Intent i;
            // The adapter passes a null view only from a row's settings icon, so null means
            // settings and a real view means the kid's info screen.
            if(view==null){
                i=new Intent(ParentMyKidsActivity.this, ParentMyKidsSettingsActivity.class);
            }else{
                i = new Intent(ParentMyKidsActivity.this, ParentMyKidsInfoActivity.class);
            }
            // If the data or the index is missing, the exception is swallowed and the screen still
            // opens, only without EXTRA_KID.
            try {
                i.putExtra("EXTRA_KID", mAdapter.voteHeaders.players.items.get(position));
            }catch (Exception ex){}
            // Request code 1000 is the one onActivityResult checks before reloading the list.
            startActivityForResult(i,1000);

        }else{
            Intent i = new Intent(ParentMyKidsActivity.this, ParentMyKidsAddKidActivity.class);
            startActivity(i);

        }
    }
    /**
     * Redraws by setting the changed drawable again as the action bar background, and schedules
     * its frames on the handler field.
     */
    private Drawable.Callback drawableCallback= new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_recycler_view_whit_toolbar);

        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle=(TextView)mToolbar.findViewById(R.id.mainTitle);
        // The tabs row starts with the week tab in blue, matching the adapter's default
        // statsState.
        mainTitle.setText(getString(R.string.lbl_my_kids).toUpperCase());

        LinearLayout tabs=(LinearLayout) findViewById(R.id.tabs);
        tabs.setVisibility(View.VISIBLE);
        final TextView thisWeekBtn=(TextView)findViewById(R.id.this_week);
        final TextView thisMonthBtn=(TextView)findViewById(R.id.this_month);
        final TextView allTimeBtn=(TextView)findViewById(R.id.all_time);
        Button addAKidBtn = (Button) findViewById(R.id.buttonAddAKid);
        addAKidBtn.setVisibility(View.GONE);
        thisWeekBtn.setTextColor(getResources().getColor(R.color.blue_button));

        userMain=PreferencesManager.getInstance(ParentMyKidsActivity.this).getUser();
        numberOfNotifications=(TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        // A null user or a null unreadNotifications throws here, and the badge falls back to "0".
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }catch (NullPointerException ex){
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ParentMyKidsActivity.this, NotificationsActivity.class));
            }
        });
        ImageView backButton=(ImageView)mToolbar.findViewById(R.id.backArrow);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        UserSponsorModel list=new UserSponsorModel();

        api=new RestApi(ParentMyKidsActivity.this);
        // The fetch runs only after checkInternet runs this Runnable; the task result reaches
        // onComplete as an Object.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ParentMyKidsActivity.this, "Loading..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try{
                            e.printStackTrace();
                            Toast.makeText(ParentMyKidsActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        }catch (Exception e2){
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The cast is unchecked. A null body still builds an adapter, and its
                            // getItemCount then returns 0, so not even the add-a-kid row shows.
                            Response<UserSponsorModel> res = (Response<UserSponsorModel>)result;
                            mAdapter =new ParentMyKidsAdapter1(ParentMyKidsActivity.this,res.body());
                            mRecyclerView.setAdapter(mAdapter);
                            // The listener must be set again on each new adapter, or row clicks
                            // would go nowhere.
                            mAdapter.SetOnItemClickListener(ParentMyKidsActivity.this);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // execute() is Retrofit's synchronous call, so it has to stay in
                        // backgroundTask and off the main thread.
                        return api.getUserSponsorDetail().execute();
                    }
                });
            }
        });
        // Gives the list an adapter before any network data arrives.
        mAdapter =new ParentMyKidsAdapter1(ParentMyKidsActivity.this,list);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.SetOnItemClickListener(ParentMyKidsActivity.this);

        thisWeekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisWeekBtn.setTextColor(getResources().getColor(R.color.blue_button));
                thisMonthBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                allTimeBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                // The adapter keeps the period as a string, so the enum's name is stored.
                mAdapter.statsState= StatsState.THISWEEK.toString();
                // Posting the refresh to the main looper runs it after this click handler returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        });
        thisMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisWeekBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                thisMonthBtn.setTextColor(getResources().getColor(R.color.blue_button));
                allTimeBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                mAdapter.statsState= StatsState.THISMONTH.toString();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        allTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisWeekBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                thisMonthBtn.setTextColor(getResources().getColor(R.color.dark_gray));
                allTimeBtn.setTextColor(getResources().getColor(R.color.blue_button));
                mAdapter.statsState= StatsState.ALLTIME.toString();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        addAKidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ParentMyKidsActivity.this, ParentMyKidsAddKidActivity.class);
                startActivity(i);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reload passes an empty loading message, while a return from a kid screen
                // passes "Loading...".
                refreshRecyclerView("");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is read again so the badge shows counts that changed while another screen was
        // open.
        userMain=PreferencesManager.getInstance(ParentMyKidsActivity.this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        }catch (NullPointerException ex){
            numberOfNotifications.setText("0");
        }
        if(shouldRefresh){
            refreshRecyclerView("");
            // Clearing the flag after the call makes one request produce one reload.
            shouldRefresh=false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the kid info or settings screen started with code 1000
        // reloads the list.
        if(requestCode==1000&&resultCode==RESULT_OK){
            refreshRecyclerView("Loading...");
        }
    }

    /**
     * Fetches the sponsor detail again and swaps it into the existing adapter. The click listener
     * and the chosen statsState therefore carry over.
     */
    public void refreshRecyclerView(final String loadingMessage){
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(ParentMyKidsActivity.this, loadingMessage, new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // The swipe spinner is stopped on failure as well as on completion, so it
                        // never stays spinning.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try{
                            e.printStackTrace();
                            Toast.makeText(ParentMyKidsActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        }catch (Exception e2){
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<UserSponsorModel> res = (Response<UserSponsorModel>)result;
                            // A null body here empties the list, because getItemCount treats any
                            // missing link as 0 rows.
                            mAdapter.voteHeaders =res.body();
                            // A zero delay still queues the notify on the main looper, after this
                            // callback finishes.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }, 0);
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                        // This sits outside the try so the spinner stops even when the cast or the
                        // notify throws.
                        mSwipeRefreshLayout.setRefreshing(false);

                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getUserSponsorDetail().execute();
                    }
                });
            }
        });
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
