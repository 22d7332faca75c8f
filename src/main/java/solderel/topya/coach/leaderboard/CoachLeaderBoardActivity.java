/*
 * Shows a leaderboard in a list and lets the user narrow it with a drop-down of filters built from
 * the stored user's role. The filter labels and their request paths are kept in two parallel
 * lists, and picking a label sends the path at the same index to putFilter. The unfiltered board
 * is fetched once on create and again on swipe-to-refresh, and each response replaces the
 * adapter's items. A filtered result sets filterPicked so that a late-arriving first load cannot
 * overwrite it. The unread-notification count in the toolbar is read from the stored user on
 * create and again on every resume.
 */
package solderel.topya.coach.leaderboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Response;

import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.PlayerLeaderBoardData;
import solderel.topya.Model.PlayerLeaderBoardItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.leaderboard.LeaderBoardAdapter;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

public class CoachLeaderBoardActivity extends FragmentActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LeaderBoardAdapter mAdapter;
    private RestApi api;
    /**
     * Most recently loaded board, replaced wholesale by each successful load, refresh or filter
     * response.
     */
    private PlayerLeaderBoardItem list;
    private ProgressBar mProgressBar;
    private User userMain;
    private TextView numberOfNotifications;
    /**
     * Drop-down of filter labels; its item positions index both filterItems and filterItemsValue.
     */
    AutoCompleteTextView filterTxt ;
    /**
     * Labels shown in the drop-down; it must stay the same length and order as filterItemsValue.
     */
    ArrayList<String> filterItems ;
    /**
     * Request paths matching filterItems by index, so the entry at the picked position is what
     * gets loaded.
     */
    ArrayList<String> filterItemsValue ;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Becomes true on the first filter pick and never resets, so from then on the first load's
     * result is dropped.
     */
    private boolean filterPicked;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_leaderboard).toUpperCase());
        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        // A missing user or missing unread-notification data throws NullPointerException here,
        // which falls back to showing 0.
        try {
            numberOfNotifications.setText("" +userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });

        // A view keeps a single click listener, so this one replaces the listener set just above
        // and is the one that opens the notifications screen.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CoachLeaderBoardActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        //MAIN VIEWS
        filterTxt =(AutoCompleteTextView)findViewById(R.id.filterTxt);
        // With focus disabled, tapping the field does not bring up a keyboard; the click listener
        // below opens the drop-down, and since no text is ever typed the list it shows is the
        // full, unfiltered one.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        filterItems = new ArrayList<>();
        filterItemsValue = new ArrayList<>();
        String role = PreferencesManager.getInstance(this).getUserRole();
        // Index 0 is always the global entry, whatever the role.
        filterItems.add("Global");
        filterItemsValue.add("v2/Feeds/Leaderboard/Age");

        // The role string chooses where the remaining filters come from: a player's teams and
        // organizations, a coach's teams, or, for a club admin, age groups fetched from the
        // server.
        if (role.equalsIgnoreCase("Player")) {
            try {
                // A null player detail, team object or item list throws here and is caught,
                // leaving only the entries added so far; items missing a name or href are skipped
                // so both lists stay aligned.
                ArrayList<PlayerDetailsClass.TeamsObject.TeamsItem> items = userMain.playerDetail.teams.items ;
                for (int i = 0; i < items.size() ; i++){
                    if ( (items.get(i).name!=null) && (items.get(i).href!=null)) {
                        filterItems.add(items.get(i).name);
                        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.HomeTeamHref=" + items.get(i).href);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Organizations are appended after teams, so for a player with two teams and one
                // organization the indices run Global, team, team, organization.
                ArrayList<PlayerDetailsClass.TeamsObject.TeamsItem> items = userMain.playerDetail.organizations.items ;
                for (int i = 0; i < items.size() ; i++){
                    if ( (items.get(i).name!=null) && (items.get(i).href!=null)) {
                        filterItems.add(items.get(i).name);
                        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.OrganizationHref=" + items.get(i).href);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (role.equalsIgnoreCase("Coach")){
            try {
                ArrayList<FreeStyleMyTeamItems> items = userMain.coachDetail.teams.items ;
                for (int i = 0; i < items.size() ; i++){
                    if ( (items.get(i).name!=null) && (items.get(i).href!=null)) {
                        filterItems.add(items.get(i).name);
                        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.TeamHref=" + items.get(i).href);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (role.equalsIgnoreCase("ClubAdmin")){
            // The request is asynchronous, so the adapter set below starts with only the global
            // entry and is replaced once the age groups arrive.
            getAgeGroups("v2/Organizations/Teams/Ages");
        }

        // The adapter is built over filterItems itself, so the order of that list is the order
        // shown in the drop-down.
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });

        filterTxt.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
                        // Any failure, such as a position beyond filterItemsValue, is swallowed
                        // and the pick does nothing.
                        try{
                            putFilter(filterItemsValue.get(position));
                        } catch (Exception e) {}

                    }

                });

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        list = new PlayerLeaderBoardItem();
        // Stays visible until the first load either completes or fails.
        mProgressBar.setVisibility(View.VISIBLE);
        api = new RestApi(this);
        final PlayerLeaderBoardItem finalList = list;
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachLeaderBoardActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {
                        // Hides the spinner before anything else so a failure cannot leave it
                        // showing.
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(CoachLeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        mProgressBar.setVisibility(View.GONE);
                        try {

                            Response<PlayerLeaderBoardItem> res = (Response<PlayerLeaderBoardItem>) result;
                            PlayerLeaderBoardItem finalList = res.body();
                            // If a filter was picked while this request was running, its result is
                            // kept and this unfiltered response is discarded.
                            if (!filterPicked) {
                                list = finalList;
                                // A null body or a cast failure lands in the catch below and shows
                                // the error toast instead.
                                mAdapter.setItems(finalList);
                            }
                            mProgressBar.setVisibility(View.GONE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CoachLeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();


                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getplayerLeaderBoardItem().execute();
                    }
                });
            }
        });

        // The load above finishes on a later callback, so this adapter is in place before the
        // first result is applied to it.
        mAdapter = new LeaderBoardAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                startActivityDetail(position);
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecyclerView();
            }
        });
    }


    /**
     * Appends age-group filters, then Boys and Girls, to the parallel lists and rebuilds the
     * drop-down adapter. For a reply of ["U10", "U12"] the labels become Global, U10, U12, Boys,
     * Girls, and index 2 maps to v2/Feeds/Leaderboard?Filter.TeamAge=U12. Errors are only logged,
     * so on failure the drop-down keeps just its global entry.
     */
    public void getAgeGroups (String href){
        // Replaces the shared api field, which refreshRecyclerView later reuses.
        api = new RestApi(CoachLeaderBoardActivity.this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachLeaderBoardActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            Log.d("comp", "err");

                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The body is taken to be a list of strings; null entries are skipped
                            // so labels and paths stay paired.
                            ArrayList<String> list = (ArrayList<String>) res.body();
                            try {
                                for(int i=0;i<list.size();i++){
                                    if (list.get(i)!=null){
                                        filterItems.add(list.get(i));
                                        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.TeamAge=" + list.get(i));
                                    }
                                }
                                // The gender entries are added after the ages, and only on a
                                // successful reply.
                                filterItems.add("Boys");
                                filterItemsValue.add("v2/Feeds/Leaderboard?Filter.Gender=Boy");
                                filterItems.add("Girls");
                                filterItemsValue.add("v2/Feeds/Leaderboard?Filter.Gender=Girl");


                                // A fresh adapter is needed so the drop-down shows the entries
                                // appended after the first adapter was set.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String> (CoachLeaderBoardActivity.this, android.R.layout.simple_list_item_1, filterItems);
                                filterTxt.setAdapter(adapter);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {


                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }
    /**
     * Always reloads the unfiltered board, whether or not a filter was picked, and replaces the
     * list and adapter items with it. The refreshing indicator is cleared on both success and
     * error.
     */
    private void refreshRecyclerView() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachLeaderBoardActivity.this, "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(CoachLeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {

                            Response<PlayerLeaderBoardItem> res = (Response<PlayerLeaderBoardItem>) result;
                            PlayerLeaderBoardItem finalList = res.body();
                            list = finalList;
                            // A failed cast or null body is swallowed here without a message; the
                            // indicator is still cleared below.
                            mAdapter.setItems(finalList);

                        } catch (Exception e) {


                        }
                        // Runs after the try so the indicator stops even when applying the result
                        // fails.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getplayerLeaderBoardItem().execute();
                    }
                });
            }
        });
    }


    /**
     * Loads the board at the given path and shows it in place of the current list. The flag is set
     * before the request starts so that any unfiltered first load still running is ignored when it
     * returns. A picked label's path goes through getNextHref, the same call used for the age
     * groups.
     */
    public void putFilter (String href){
        filterPicked = true;
        api = new RestApi(CoachLeaderBoardActivity.this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(CoachLeaderBoardActivity.this, "Loading Filter..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            Toast.makeText(CoachLeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<Object> res = (Response<Object>) result;
                            // The body arrives untyped, so it is written back to JSON and read
                            // again as a PlayerLeaderBoardItem to get typed fields.
                            PlayerLeaderBoardItem finalList = new Gson().fromJson(new Gson().toJson(res.body()), PlayerLeaderBoardItem.class );
                            list = finalList;
                            mAdapter.setItems(finalList);


                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CoachLeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();


                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }

    /**
     * Opens the detail screen for the row at the given position, reading the record from the
     * adapter's current items so it matches what is on screen. The user id and username go as
     * separate extras alongside the whole record.
     */
    public void startActivityDetail (int position){

        PlayerLeaderBoardData currentPlayer = mAdapter.items.items.get(position);
        Intent i = new Intent(CoachLeaderBoardActivity.this, CoachInfoActivity.class);
        i.putExtra("userid", currentPlayer.user.getUserId());
        i.putExtra("username", currentPlayer.user.username);
        i.putExtra("EXTRA_KID", currentPlayer);
        startActivity(i);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored user so the toolbar count reflects any change made while another
        // screen was open, such as after returning from notifications.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" +userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }
}
