/*
 * Shows the signed-in user's teams in a list so one can be picked for a freestyle challenge.
 * onCreate reads the intent extras, builds the toolbar and installs an adapter over an empty
 * model. It then fetches the first page of teams and replaces that adapter with one built on the
 * response. Swipe-to-refresh repeats the same fetch. loadMore, the LoadMoreItemsInTheList
 * callback, follows the stored page's nextHref to append further pages, and a tapped row opens the
 * team's detail screen.
 */
package solderel.topya.player.freestyle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.ChallengeClass;
import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.Model.FreeStyleMyTeamItems;
import solderel.topya.Model.FreeStyleMyTeamModel;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.player.notifications.NotificationsActivity;
import solderel.topya.utils.BackgroundWorker;

public class FreeStyleJoinChallengeActivity extends FragmentActivity implements LoadMoreItemsInTheList {

    /**
     * Toolbar counter of unread notifications, taken from the stored user in both onCreate and
     * onResume; it shows "0" when the user or its notification data is null.
     */
    private TextView numberOfNotifications;

    private User userMain;

    private int position;

    private RecyclerView FREESTYLEJOINRECYCLERVIEW;

    private ProgressBar PROGRESSBARSKILL;

    private ProgressBar PROGRESSBAR;

    private RecyclerView.LayoutManager mFREESTYLEJOINLayoutManager;

    /**
     * Filled only by setFreestyleChallenges, together with freeStyleItems below.
     */
    public FreeStyleJoinModel freeStyleJoinModel;

    private FreeStyleAdapterFour FREESTYLEJOINADAPTER;

    /**
     * Read from the "size" intent extra (0 when absent) and sent with every first-page and refresh
     * request.
     */
    private int challengeSize = 0;

    /**
     * Appended to, never cleared, so each setFreestyleChallenges call adds its items after the
     * ones already held.
     */
    public ArrayList<ChallengeClass> freeStyleItems = new ArrayList<>();

    private static final String ARG_POSITION = "position";

    /**
     * Holds only the most recently loaded page of teams; load, refresh and loadMore each replace
     * it, and its page.nextHref drives paging.
     */
    public FreeStyleMyTeamModel freeStyleMyTeamsModel;

    private RestApi api;

    /**
     * Empty model behind the placeholder adapter that onCreate installs before any data arrives.
     */
    private FreeStyleMyTeamModel list;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public String fromWhere;

    /**
     * Href of the last page loadMore asked for; compared against the current nextHref so the same
     * page is not fetched twice.
     */
    public String lastSkilsHref;

    /**
     * Set while a loadMore request is running so overlapping scroll events start only one request.
     */
    private boolean thereIsRequestInBackgraund = false;

    /**
     * Stores the model and copies its items one at a time; if items is null the exception is
     * caught and printed, so the model is stored but nothing is appended.
     */
    public void setFreestyleChallenges(FreeStyleJoinModel freeStyleJoinModel)
    {
        this.freeStyleJoinModel = freeStyleJoinModel;
        try {
            for (int i = 0; i < freeStyleJoinModel.items.size(); i++) {
                freeStyleItems.add(freeStyleJoinModel.items.get(i));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setFreestyleMyTeams(FreeStyleMyTeamModel freeStyleMyTeamsModel){ this.freeStyleMyTeamsModel = freeStyleMyTeamsModel; }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume so the counter reflects changes made while another screen, such
        // as the notifications list, was in front.
        userMain = PreferencesManager.getInstance(this).getUser();
        try {
            numberOfNotifications.setText("" + userMain.unreadNotifications.count);
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Passed on to each adapter built below.
        fromWhere = i.getStringExtra("WHERE_FROM");
        challengeSize = i.getIntExtra("size", 0);
        // Must run before any findViewById call, or those lookups would return null.
        setContentView(R.layout.global_recycler_view_whit_toolbar);
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        TextView mainTitle = (TextView) mToolbar.findViewById(R.id.mainTitle);
        mainTitle.setText(getString(R.string.lbl_select_team).toUpperCase());

        numberOfNotifications = (TextView) mToolbar.findViewById(R.id.txtNumberOfNotifications);
        userMain = PreferencesManager.getInstance(FreeStyleJoinChallengeActivity.this).getUser();
        try {
            numberOfNotifications.setText(userMain.unreadNotifications.count + "");
        } catch (NullPointerException e) {
            numberOfNotifications.setText("0");
        }
        numberOfNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FreeStyleJoinChallengeActivity.this,NotificationsActivity.class));
            }
        });

        final ImageView backButton = (ImageView) mToolbar.findViewById(R.id.backArrow);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FREESTYLEJOINRECYCLERVIEW = (RecyclerView) findViewById(R.id.my_recycler_view);
        FREESTYLEJOINRECYCLERVIEW.setHasFixedSize(true);
        PROGRESSBARSKILL = (ProgressBar) findViewById(R.id.progressBar);
        PROGRESSBAR = (ProgressBar) findViewById(R.id.progressBarBottom);
        //Change the layout of the Recycler View to be vertical
        mFREESTYLEJOINLayoutManager = new LinearLayoutManager(FreeStyleJoinChallengeActivity.this);
        FREESTYLEJOINRECYCLERVIEW.setLayoutManager(mFREESTYLEJOINLayoutManager);
        list = new FreeStyleMyTeamModel();
        // Top spinner stays visible until the first fetch reports through onComplete or onError.
        PROGRESSBARSKILL.setVisibility(View.VISIBLE);

        api = new RestApi(this);
        // The first-page request runs inside the runnable given to api.checkInternet, through
        // BackgroundWorker, which calls backgroundTask and hands its result or exception to
        // onComplete or onError.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleJoinChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        PROGRESSBARSKILL.setVisibility(View.GONE);
                        try {
                            e.printStackTrace();
                            Toast.makeText(FreeStyleJoinChallengeActivity.this, "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ee) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        PROGRESSBARSKILL.setVisibility(View.GONE);
                        try {
                            // Unchecked cast; backgroundTask returns the Retrofit Response for
                            // getFreeStyleMyTeamObject.
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                            // On 400 the error body is parsed as JSON and its "message" field is
                            // shown if present, otherwise a generic error string; status codes
                            // other than 400 and 200 show nothing.
                            if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(FreeStyleJoinChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(FreeStyleJoinChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 200) {
                                // The body is stored first, so freeStyleMyTeamsModel holds this
                                // page and its nextHref is ready for loadMore.
                                setFreestyleMyTeams(res.body());
                                FreeStyleMyTeamModel finalList2 = res.body();
                                if (freeStyleMyTeamsModel != null) {
                                    finalList2 = freeStyleMyTeamsModel;
                                }

                                // Replaces the placeholder adapter with one built on the loaded
                                // page; this activity is passed as each of the first three
                                // arguments.
                                FREESTYLEJOINADAPTER = new FreeStyleAdapterFour(FreeStyleJoinChallengeActivity.this, FreeStyleJoinChallengeActivity.this, FreeStyleJoinChallengeActivity.this, finalList2);
                                FREESTYLEJOINADAPTER.letMeSelectATeam = true;
                                FREESTYLEJOINADAPTER.fromWhere = fromWhere;
                                FREESTYLEJOINRECYCLERVIEW.setAdapter(FREESTYLEJOINADAPTER);

                                // The listener must be attached to this new adapter, since the
                                // placeholder had none.
                                FREESTYLEJOINADAPTER.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        startActivityDetail(position);
                                    }
                                });
                            }
                            PROGRESSBARSKILL.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Runs the call synchronously with challengeSize; an exception here goes
                        // to onError.
                        return api.getFreeStyleMyTeamObject(challengeSize).execute();
                    }
                });
            }
        });

        // empty adapter until the teams are loaded
        FREESTYLEJOINADAPTER = new FreeStyleAdapterFour(FreeStyleJoinChallengeActivity.this,FreeStyleJoinChallengeActivity.this,FreeStyleJoinChallengeActivity.this,list);
        FREESTYLEJOINRECYCLERVIEW.setAdapter(FREESTYLEJOINADAPTER);

        // Pull-to-refresh reloads the first page through refreshRecyclerView.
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
     * Same request and adapter rebuild as onCreate, except that the swipe spinner stands in for
     * the top progress bar and lastSkilsHref is reset. The spinner is stopped on error and after
     * every completion.
     */
    private void refreshRecyclerView(){
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(FreeStyleJoinChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(FreeStyleJoinChallengeActivity.this, "Something went wrong FreeStyle..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ee) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FreeStyleMyTeamModel> res = (Response<FreeStyleMyTeamModel>) result;
                            if (res.code() == 400) {
                                JSONObject obj = new JSONObject(res.errorBody().string());
                                if (obj.has("message")) {
                                    Toast.makeText(FreeStyleJoinChallengeActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(FreeStyleJoinChallengeActivity.this, getString(R.string.error_message), Toast.LENGTH_SHORT).show();
                                }
                            } else if (res.code() == 200) {
                                // Clearing this restarts paging for the fresh first page; if it
                                // still held "p2" and the new page's nextHref were also "p2",
                                // loadMore would treat that page as already fetched and skip it.
                                lastSkilsHref = null;
                                setFreestyleMyTeams(res.body());
                                FreeStyleMyTeamModel finalList2 = res.body();
                                if (freeStyleMyTeamsModel != null) {
                                    finalList2 = freeStyleMyTeamsModel;
                                }
                                FREESTYLEJOINADAPTER = new FreeStyleAdapterFour(FreeStyleJoinChallengeActivity.this, FreeStyleJoinChallengeActivity.this, FreeStyleJoinChallengeActivity.this, finalList2);
                                FREESTYLEJOINADAPTER.letMeSelectATeam = true;
                                FREESTYLEJOINADAPTER.fromWhere = fromWhere;
                                FREESTYLEJOINRECYCLERVIEW.setAdapter(FREESTYLEJOINADAPTER);

                                FREESTYLEJOINADAPTER.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        startActivityDetail(position);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the spinner stops even when the cast or JSON parsing
                        // throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFreeStyleMyTeamObject(challengeSize).execute();
                    }
                });
            }
        });
    }

    /**
     * Toggles the bottom progress bar used while a further page loads; any exception from the view
     * is caught and printed.
     */
    public void showHideProgressBar(boolean show){
        try {
            if (show){
                PROGRESSBAR.setVisibility(View.VISIBLE);
            }else {
                PROGRESSBAR.setVisibility(View.GONE);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the page at freeStyleMyTeamsModel.page.nextHref and appends its items to the current
     * adapter; the loadedUntil argument is not read.
     */
    @Override
    public void loadMore(String loadedUntil)
    {
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            // When lastSkilsHref is null, as on the first call or after a refresh, this check is
            // skipped and the fetch goes ahead. Otherwise a case-insensitive match, for example
            // lastSkilsHref "p2" and nextHref "p2", means that page was already requested, so only
            // the flag is cleared.
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(freeStyleMyTeamsModel.page.nextHref))
            {
                thereIsRequestInBackgraund = false;
            }else
            {
                // Saved before the request starts, so the background task and the next duplicate
                // check both use this href. The old one comes back if the request throws.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = freeStyleMyTeamsModel.page.nextHref;
                // Hidden again in onComplete or onError, whichever runs.
                showHideProgressBar(true); // show progressBar
                BackgroundWorker.run(FreeStyleJoinChallengeActivity.this, "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(FreeStyleJoinChallengeActivity.this, "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception ee) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        // result is null when getNextHref threw inside backgroundTask; then only
                        // the progress bar and flag are reset.
                        if (result != null) {
                            try {
                                // getNextHref yields a Response of Object, so the body is written
                                // to JSON and read back to turn the untyped structure into a
                                // FreeStyleMyTeamModel.
                                Response<Object> res = (Response<Object>) result;
                                setFreestyleMyTeams(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleMyTeamModel.class));
                                // Stays empty when the converted model is null, so
                                // addItemsToAdapter then receives an empty list.
                                ArrayList<FreeStyleMyTeamItems> finalList2 = new ArrayList<>();
                                if (freeStyleMyTeamsModel != null) {
                                    finalList2 = freeStyleMyTeamsModel.items;
                                }
                                ((FreeStyleAdapterFour) FREESTYLEJOINRECYCLERVIEW.getAdapter()).addItemsToAdapter(finalList2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        showHideProgressBar(false);
                        // Cleared only after the items are appended, so a scroll event during the
                        // update cannot start a second request.
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> response = null;
                        try {
                            // Reads lastSkilsHref at run time, which holds the href set just
                            // before BackgroundWorker.run.
                            response = api.getNextHref(lastSkilsHref).execute();
                        }catch (Exception e) {
                            // Restoring the previous href means the failed page no longer matches
                            // in the duplicate check, so a later loadMore can request it again.
                            lastSkilsHref = oldHrefPom;
                            thereIsRequestInBackgraund = false;
                        }
                        return response;
                    }
                });
            }
        }
    }

    /**
     * Takes the team from the attached adapter's own model rather than from freeStyleMyTeamsModel,
     * which holds only the latest page. The team is placed in the intent as "EXTRA_TEAM", which
     * needs FreeStyleMyTeamItems to be Serializable or Parcelable, and the detail screen is
     * started with request code 1.
     */
    public void startActivityDetail(int position){
        Intent intent = new Intent(this, FreeStyleMyTeamInfoActivity.class);
        FreeStyleMyTeamItems selectedTeam = ((FreeStyleAdapterFour)FREESTYLEJOINRECYCLERVIEW.getAdapter()).freeStyleMyTeamModel.items.get(position);
        intent.putExtra("EXTRA_TEAM", selectedTeam);
        startActivityForResult(intent,1);
    }
}
