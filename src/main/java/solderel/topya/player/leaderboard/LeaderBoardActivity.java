/*
 * Shows a ranked player leaderboard in a swipe-to-refresh list and lets the user narrow it with a
 * dropdown of filters. On create it loads the unfiltered board, and it builds the filters from the
 * stored user's profile: age and gender, plus team and organization entries for the Player role.
 * Each label maps by position to a request path. Choosing a filter loads that path through
 * putFilter and remembers it, so a swipe refresh reloads the same filter, or the default board if
 * none was chosen. The `list` field keeps the last loaded data, and row taps look players up in it
 * by position.
 */
package solderel.topya.player.leaderboard;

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

import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.PlayerLeaderBoardItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.player.profile.ProfileSettingsActivity;
import solderel.topya.utils.BackgroundWorker;

public class LeaderBoardActivity extends FragmentActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private LeaderBoardAdapter mAdapter;

    private RestApi api;
    private PlayerLeaderBoardItem list;
    private TextView numberOfNotifications;
    private User userMain;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    AutoCompleteTextView filterTxt;
    private String filterHref = null;

    /**
     * Re-reads the stored user each time the activity returns to the foreground, so the badge
     * shows the count saved while another screen was open; a missing user or notification object
     * shows 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_leaderboard).toUpperCase());

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplication(), NotificationsActivity.class));
            }
        });

        // A view holds a single click listener, so this one replaces the listener set just above
        // and is the one that opens the notifications screen.
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LeaderBoardActivity.this, NotificationsActivity.class));
            }
        });

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        filterTxt = (AutoCompleteTextView) findViewById(R.id.filterTxt);
        // With focus turned off the field can't be typed into, so a tap only reaches the click
        // listener below, which opens the dropdown.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        // These two lists are parallel: the label at index i in filterItems is paired with the
        // request path at index i in filterItemsValue, and the item-click handler relies on that
        // pairing.
        final ArrayList<String> filterItems = new ArrayList<>();
        final ArrayList<String> filterItemsValue = new ArrayList<>();
        String role = PreferencesManager.getInstance(this).getUserRole();

        filterItems.add("Global");
        filterItems.add("My Age");
        filterItems.add("My Gender");

        filterItemsValue.add("v2/Feeds/Leaderboard/Age");
        try{
        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.Age=" + userMain.playerDetail.age);
        }catch (Exception e){
            // A fallback path is still added when the age can't be read, so the value list stays
            // the same length as the label list.
            filterItemsValue.add("v2/Feeds/Leaderboard/Age");
        }
        try{
        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.Gender=" + userMain.playerDetail.gender);
        }catch (Exception e){
            filterItemsValue.add("v2/Feeds/Leaderboard/Age");

        }
        // Team and organization filters are offered only for the Player role; other roles get just
        // the three fixed entries.
        if(role.equalsIgnoreCase("Player")) {

            try {
                ArrayList<PlayerDetailsClass.TeamsObject.TeamsItem> items = userMain.playerDetail.teams.items;
                for (int i = 0; i < items.size(); i++) {
                    // A label and its path are added only together, and only when both name and
                    // href are set, so the two lists stay aligned. A null team list throws here
                    // and skips the rest of the teams without affecting the organizations.
                    if (items.get(i).name != null && items.get(i).href != null) {
                        filterItems.add(items.get(i).name);
                        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.TeamHref=" + items.get(i).href);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ArrayList<PlayerDetailsClass.TeamsObject.TeamsItem> items = userMain.playerDetail.organizations.items;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).name != null && items.get(i).href != null) {
                        filterItems.add(items.get(i).name);
                        filterItemsValue.add("v2/Feeds/Leaderboard?Filter.OrganizationHref=" + items.get(i).href);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeaderBoardActivity.this.filterTxt.showDropDown();
            }
        });

        filterTxt.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
                public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                try {
                // The dropdown position indexes the value list directly. For example, position 1
                // ("My Age") gives the age query, and position 3 is the first named team for a
                // Player with teams.
                filterHref = filterItemsValue.get(position);
                putFilter(filterHref);
                } catch (Exception e) {
                }
                }

        });


        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Starts as an empty model so that a row tap before the first response finds no items.
        list = new PlayerLeaderBoardItem();

        mProgressBar.setVisibility(View.VISIBLE);

        api = new RestApi(this);

        final PlayerLeaderBoardItem finalList = list;
        // The initial unfiltered load is passed to checkInternet as a Runnable. BackgroundWorker
        // runs backgroundTask and delivers its result to onComplete, or the exception to onError.
        api.checkInternet(new Runnable() {

            @Override
            public void run() {

                BackgroundWorker.run(LeaderBoardActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {

                        try {
                            e.printStackTrace();
                            Toast.makeText(LeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Retrofit's execute() is the blocking call and returns a Response rather
                        // than throwing on an HTTP error status.
                        return api.getplayerLeaderBoardItem().execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        mProgressBar.setVisibility(View.GONE);
                        try {
                            // A null body is stored and passed on as is; the adapter counts it as
                            // zero rows. Any exception, such as a failed cast, is swallowed and
                            // leaves the list as it was.
                            Response<PlayerLeaderBoardItem> res = (Response<PlayerLeaderBoardItem>) result;
                            PlayerLeaderBoardItem itmList = res.body();
                            list = itmList;
                            mAdapter.setItems(itmList);
                            mProgressBar.setVisibility(View.GONE);

                        } catch (Exception e) {

                        }


                    }

                });
            }
        });

        mAdapter = new LeaderBoardAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        // Row taps give the adapter position, which startActivityDetail resolves against the
        // `list` field.
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                startActivityDetail(position);
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshRecyclerView();
                    }
                }
        );
    }

    /**
     * Reloads whatever the list currently shows: the remembered filter path if one was picked,
     * otherwise the default leaderboard.
     */
    private void refreshRecyclerView() {
        if(filterHref != null ){
            putFilter(filterHref);
           // In the filtered branch the spinner stops at once, while putFilter's load is still
           // running.
           mSwipeRefreshLayout.setRefreshing(false);
        }
        else {
            api = new RestApi(this);
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(LeaderBoardActivity.this, "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            // The refresh spinner is cleared here as well as in onComplete, so a
                            // failed load doesn't leave it spinning.
                            mSwipeRefreshLayout.setRefreshing(false);

                            try {
                                e.printStackTrace();
                                Toast.makeText(LeaderBoardActivity.this, "Something went wrong LeaderBoard..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getplayerLeaderBoardItem().execute();
                        }

                        @Override
                        public void onComplete(Object result) {

                            try {
                                Response<PlayerLeaderBoardItem> res = (Response<PlayerLeaderBoardItem>) result;
                                PlayerLeaderBoardItem itmList = res.body();
                                list = itmList;
                                mAdapter.setItems(itmList);

                            } catch (Exception e) {

                            }
                            mSwipeRefreshLayout.setRefreshing(false);

                        }

                    });
                }
            });
        }
    }

    /**
     * Loads an arbitrary leaderboard path through getNextHref and replaces the shown data with the
     * result. It serves both the filter dropdown and a refresh while a filter is active.
     */
    public void putFilter(final String href) {
        api = new RestApi(this);
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(LeaderBoardActivity.this, "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {

                        try {
                            e.printStackTrace();
                            // On failure it only logs; no toast is shown and the previous rows
                            // stay on screen.
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }

                    @Override
                    public void onComplete(Object result) {


                        try {

                            Response<Object> res = (Response<Object>) result;
                            // the generic response body is re-serialized into the leaderboard model
                            PlayerLeaderBoardItem itmList = new Gson().fromJson(new Gson().toJson(res.body()), PlayerLeaderBoardItem.class);

                            // Updating `list` together with the adapter keeps tap lookups pointing
                            // at the rows that are actually shown.
                            list = itmList;
                            mAdapter.setItems(itmList);
                        } catch (Exception e) {

                        }

                    }

                });
            }
        });
    }


    /**
     * Opens the tapped player's info screen, or the user's own profile settings when the row is
     * the signed-in user. The match is by user id and ignores case.
     */
    public void startActivityDetail(int position) {

        String playerId = "";
        try {
            // If the row or its user is missing, playerId stays empty and the flow continues into
            // the info-screen branch below.
            playerId = list.items.get(position).user.getUserId();
        } catch (Exception e) {

        }
        if (!userMain.getUserId().equalsIgnoreCase(playerId)) {

            final String finalPlayerId = playerId;


            Intent intent = new Intent(LeaderBoardActivity.this, LeaderBoardUserInfoActivity.class);
            // The info screen receives the id and username under the keys "userid" and "username".
            intent.putExtra("userid", finalPlayerId);
            intent.putExtra("username", list.items.get(position).user.username);
            startActivity(intent);
        } else {
            Intent intent = new Intent(LeaderBoardActivity.this, ProfileSettingsActivity.class);
            startActivity(intent);
        }

    }

}
