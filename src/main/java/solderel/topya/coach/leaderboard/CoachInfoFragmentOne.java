/*
 * One tab of CoachInfoActivity that lists a player's skills in progress in a RecyclerView, with
 * pull-to-refresh and paging. onCreateView reuses the activity's playerSkillsModel when present;
 * otherwise setAdapter fetches the skills for currentKid's user id and builds a
 * CoachLeaderBoardSkillsInfoProfileAdapter, and the swipe gesture repeats that fetch through
 * refreshRecyclerView. The adapter receives this fragment as its LoadMoreItemsInTheList, and
 * loadMore requests freeStyleJoinModel.page.nextHref, using lastSkilsHref and
 * thereIsRequestInBackgraund to avoid repeated or overlapping page requests, then appends the new
 * items. api is assigned only in setAdapter, and refreshRecyclerView and loadMore call it, so
 * those depend on setAdapter having run first.
 */
package solderel.topya.coach.leaderboard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.Model.PlayerDetailsClass;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.utils.BackgroundWorker;

public class CoachInfoFragmentOne extends Fragment implements LoadMoreItemsInTheList {

    // Store instance variables
    private int position;
    /**
     * Href of the page most recently requested by loadMore; reset to null by a refresh so the next
     * loadMore is not taken as a repeat.
     */
    public String lastSkilsHref;
    private static final String ARG_POSITION = "position";
    private RecyclerView mRecyclerView;
    private CoachLeaderBoardSkillsInfoProfileAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public PathSkillsModel freeStyleJoinModel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a loadMore request is in flight; any loadMore call made meanwhile returns without
     * doing anything.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Holds the bar from this instance's most recently created view.
     */
    private ProgressBar progressBar;
    /**
     * Collects the items of each model passed to setFreestyleChallenges; replaced with an empty
     * list whenever a first-page load or refresh completes.
     */
    public ArrayList<PathSkillsItem> freeStyleItems = new ArrayList<PathSkillsItem>();
    private RestApi api;

    /**
     * Makes the given model the current page, so the next loadMore reads its nextHref, and appends
     * its items; a null model or null items list is caught and printed.
     */
    public void setFreestyleChallenges(PathSkillsModel freeStyleJoinModel) {
        this.freeStyleJoinModel = freeStyleJoinModel;
        try {
            for (int i = 0; i < freeStyleJoinModel.items.size(); i++) {
                freeStyleItems.add(freeStyleJoinModel.items.get(i));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The position goes into the arguments Bundle so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static CoachInfoFragmentOne newInstance(int position) {
        CoachInfoFragmentOne f = new CoachInfoFragmentOne();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout containing a title and body text.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarBottom);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter; load the skills when the activity has none yet
        PathSkillsModel skillsModel = new PathSkillsModel();

        // When the activity already holds the skills model, the adapter is built at once with no
        // request; otherwise setAdapter loads the first page behind a progress dialog.
        if(((CoachInfoActivity) getActivity()).playerSkillsModel!=null) {
            mAdapter = new CoachLeaderBoardSkillsInfoProfileAdapter(getActivity(), ((CoachInfoActivity) getActivity()).playerSkillsModel, ((CoachInfoActivity) getActivity()).currentPlayerDetail.playerDetail,((CoachInfoActivity) getActivity()).currentKid,this,((CoachInfoActivity) getActivity()).team);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            setAdapter(((CoachInfoActivity) getActivity()).currentPlayerDetail);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // currentPlayerDetail is read at the moment of the gesture, so the refresh
                        // uses the latest user the activity has loaded.
                        refreshRecyclerView(((CoachInfoActivity) getActivity()).currentPlayerDetail);
                    }
                }
        );

        return rootView;
    }

    private void refreshRecyclerView(final User playerDetail) {
        api.checkInternet(new Runnable() {
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception exc) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            exc.printStackTrace();
                            Toast.makeText(getActivity(), exc.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                            exc.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<PathSkillsModel> res = (Response<PathSkillsModel>) result;
                            // Clearing this lets loadMore request the fresh first page's nextHref
                            // even when it equals the href requested before the refresh.
                            lastSkilsHref = null;
                            // With a current kid the adapter gets the loaded user's playerDetail;
                            // otherwise it gets an empty PlayerDetailsClass.
                            if((((CoachInfoActivity) getActivity()).currentKid)!=null) {
                                // Replacing both the list and the model restarts paging from the
                                // newly loaded first page.
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachLeaderBoardSkillsInfoProfileAdapter(getActivity(), res.body(), playerDetail.playerDetail,((CoachInfoActivity) getActivity()).currentKid,CoachInfoFragmentOne.this,((CoachInfoActivity) getActivity()).team);
                            } else {
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachLeaderBoardSkillsInfoProfileAdapter(getActivity(), res.body(), new PlayerDetailsClass(),((CoachInfoActivity) getActivity()).currentKid,CoachInfoFragmentOne.this,((CoachInfoActivity) getActivity()).team);
                            }
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stops the swipe spinner after success and also after a caught failure.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerPathYourSkillsInProgress(((CoachInfoActivity) getActivity()).currentKid.user.getUserId()).execute();
                    }

                });
            }
        });
    }

    /**
     * Creates api, shows a progress dialog and loads the first page of skills for currentKid;
     * unlike refreshRecyclerView it leaves lastSkilsHref unchanged.
     */
    public void setAdapter(final User playerDetail){
        final ProgressDialog progress= new ProgressDialog(getActivity(), R.style.myDialog);
        progress.show();

        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception exc) {
                        try {
                            exc.printStackTrace();
                            Toast.makeText(getActivity(), exc.getMessage() + "", Toast.LENGTH_LONG).show();
                            progress.cancel();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                            exc.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {

                        try {
                            Response<PathSkillsModel> res = (Response<PathSkillsModel>) result;
                            if((((CoachInfoActivity) getActivity()).currentKid)!=null) {
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachLeaderBoardSkillsInfoProfileAdapter(getActivity(), res.body(), playerDetail.playerDetail,((CoachInfoActivity) getActivity()).currentKid,CoachInfoFragmentOne.this,((CoachInfoActivity) getActivity()).team);
                            } else {
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachLeaderBoardSkillsInfoProfileAdapter(getActivity(), res.body(), new PlayerDetailsClass(),((CoachInfoActivity) getActivity()).currentKid,CoachInfoFragmentOne.this,((CoachInfoActivity) getActivity()).team);
                            }
                            mRecyclerView.setAdapter(mAdapter);
                            // The dialog is cancelled only after the adapter is attached; a thrown
                            // exception skips this call.
                            progress.cancel();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerPathYourSkillsInProgress(((CoachInfoActivity) getActivity()).currentKid.user.getUserId()).execute();
                    }

                });
            }
        });
    }

    public void showHideProgressBar(boolean showOrHideProgress){
        // Any exception here, such as progressBar not yet being set because onCreateView has not
        // run, is only printed.
        try {
            if (showOrHideProgress)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedTimeUntil) {
        if (!thereIsRequestInBackgraund) {
            // The flag is raised before the checks so that a second call arriving during the
            // request returns at once.
            thereIsRequestInBackgraund = true;

            // When nextHref equals the href already requested, ignoring case, nothing is sent and
            // the flag is released; for example lastSkilsHref "p2" and nextHref "P2" send no
            // request.
            if((lastSkilsHref!=null) && lastSkilsHref.equalsIgnoreCase(freeStyleJoinModel.page.nextHref))
                thereIsRequestInBackgraund = false;
            else {
                // Keeps the previous href so it can be put back when the request fails, letting a
                // later loadMore retry the same page.
                final String oldHrefPom = lastSkilsHref;
                // Set before the request starts because backgroundTask reads lastSkilsHref as the
                // page to fetch.
                lastSkilsHref = freeStyleJoinModel.page.nextHref;
                showHideProgressBar(true);
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception exc) {
                        thereIsRequestInBackgraund = false;
                        try {
                            exc.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        // A null result means the request threw in backgroundTask. lastSkilsHref is
                        // restored, and the spinner and the flag are reset.
                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                if (res.code() == 200) {
                                    // The body arrives as a generic Object; serialising it to JSON
                                    // and parsing that as PathSkillsModel turns it into the model,
                                    // which setFreestyleChallenges makes current so its nextHref
                                    // drives the next loadMore.
                                    setFreestyleChallenges(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                                    ArrayList<PathSkillsItem> finalList2 = new ArrayList<PathSkillsItem>();
                                    // finalList2 holds only this page's items, so the adapter
                                    // receives just the new rows; if the model is null an empty
                                    // list is appended.
                                    if (freeStyleJoinModel != null)
                                          finalList2 = freeStyleJoinModel.items;

                                    mAdapter.addItemsToAdapter(finalList2);
                                }
                                else {
                                    // A non-200 reply puts the previous href back, so the same
                                    // page can be requested again.
                                    lastSkilsHref = oldHrefPom;
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message"))
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            lastSkilsHref = oldHrefPom;
                        }
                        showHideProgressBar(false);
                        // The flag is cleared last, so a new loadMore can start only after the
                        // adapter has been updated.
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // An exception from the request is caught and turned into a null result,
                        // so onComplete, not onError, handles request failures and restores
                        // lastSkilsHref.
                        Response<Object> response = null;
                        try {
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception ex) {
                            thereIsRequestInBackgraund = false;
                        }
                        return response;
                    }

                });
            }
        }
    }
}
