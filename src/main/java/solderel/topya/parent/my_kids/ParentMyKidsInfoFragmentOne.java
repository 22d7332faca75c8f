/*
 * Shows a kid's skill paths in a RecyclerView and pages through them. The first page is loaded
 * when the view is created and again on swipe-to-refresh; later pages are appended when the
 * adapter calls loadMore. Each load passes through api.checkInternet and BackgroundWorker.run:
 * backgroundTask makes the REST call and onComplete builds or extends the adapter.
 * freeStyleJoinModel holds the last page received, lastSkilsHref holds the href last requested,
 * and thereIsRequestInBackgraund stops page loads from overlapping. The host must be
 * ParentMyKidsInfoActivity, and onCreateView must run before a refresh or loadMore because it sets
 * api, the views and the adapter.
 */
package solderel.topya.parent.my_kids;

import android.content.Intent;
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
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.coach.my_teams.info.CoachMyTeamsInfoProfileAdapter;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * The fragment passes itself to the adapter as the LoadMoreItemsInTheList, which is how scrolling
 * reaches loadMore.
 */
public class ParentMyKidsInfoFragmentOne extends Fragment implements LoadMoreItemsInTheList {

    /**
     * Bundle key under which newInstance stores the position and from which onCreate reads it
     * back.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Set when loadMore starts a request and cleared on every way out (onError, onComplete, and
     * the catch in backgroundTask), so a second call made while a page is in flight does nothing.
     */
    private boolean thereIsRequestInBackgraund =false;

    /**
     * Latest page model. It starts as the first page and is replaced by each page loadMore
     * fetches, so its page.nextHref always names the page after the last one added.
     */
    public PathSkillsModel freeStyleJoinModel;
    public ArrayList<PathSkillsItem> freeStyleItems = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private CoachMyTeamsInfoProfileAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private int position;
    private ProgressBar progressBar;
    private RestApi api;
    private SwipeRefreshLayout mSwipeRefreshLayout;


    /**
     * Href of the page loadMore last requested. Refresh sets it to null so paging starts again
     * from the first page's nextHref.
     */
    public String lastSkilsHref;



    /**
     * The model is stored before the loop runs. If the model or its items list is null, the loop
     * throws, the exception is printed, and nothing is appended, but the model has still been
     * replaced.
     */
    public void setFreestyleChallenges(PathSkillsModel freeStyleJoinModel) {
        this.freeStyleJoinModel = freeStyleJoinModel;

        try {
            for (int i = 0; i < freeStyleJoinModel.items.size(); i++) {
                this.freeStyleItems.add(freeStyleJoinModel.items.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position goes into the fragment arguments so it survives when the fragment is recreated;
     * onCreate reads it from there.
     */
    public static ParentMyKidsInfoFragmentOne newInstance(int position) {
        ParentMyKidsInfoFragmentOne f = new ParentMyKidsInfoFragmentOne();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments bundle exists, which only holds for instances created through
        // newInstance.
        position = getArguments().getInt(ARG_POSITION);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        PathSkillsModel myTeams = new PathSkillsModel();


        api = new RestApi(getActivity());
        // The whole first load runs inside the runnable given to checkInternet, so nothing is
        // requested until checkInternet runs it.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading..", new BackgroundWorker.TaskHandler() {
                    public void onError(final Exception e) {
                        try {

                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e2) {
                            e.printStackTrace();
                        }
                    }

                    public void onComplete(Object r) {

                        try {


                            Response<PathSkillsModel> res = ((Response<PathSkillsModel>) r);


                            // With a current kid, the adapter gets that kid and a click listener.
                            // Without one, it gets an empty PlayerDetailsClass and no listener.
                            if(((ParentMyKidsInfoActivity) getActivity()).currentKid!=null){
                                // The accumulated items are cleared and the model is set to the
                                // first page, so the next loadMore reads that page's nextHref.
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachMyTeamsInfoProfileAdapter(getActivity(), res.body(), ((ParentMyKidsInfoActivity) getActivity()).currentKid,ParentMyKidsInfoFragmentOne.this);
                                mAdapter.SetOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        Intent i =new Intent(getActivity(), ParentMyKidsSettingsActivity.class);
                                        i.putExtra("EXTRA_KID",((ParentMyKidsInfoActivity) getActivity()).currentKid);
                                        // Started from the activity rather than the fragment, so
                                        // the activity's onActivityResult receives request code
                                        // 1000.
                                        getActivity().startActivityForResult(i, 1000);
                                    }
                                });
                            }else{
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachMyTeamsInfoProfileAdapter(getActivity(), res.body(), new PlayerDetailsClass(),ParentMyKidsInfoFragmentOne.this);
                            }

                            // Each load builds a new adapter and replaces the old one, which drops
                            // any pages appended before.
                            mRecyclerView.setAdapter(mAdapter);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public Object backgroundTask() throws Exception {
                        // execute() runs the Retrofit call synchronously and returns its Response.
                        // onComplete casts that Response back from Object.
                        return api.getKidSkillPaths(((ParentMyKidsInfoActivity) getActivity()).currentKid.getHrefId()).execute();
                    }
                });
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshRecyclerView();
            }
        });

        return rootView;
    }


    /**
     * Repeats the first load but attaches no click listener, clears lastSkilsHref, and stops the
     * refresh spinner whether the call succeeds or fails.
     */
    private void refreshRecyclerView() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading..", new BackgroundWorker.TaskHandler() {
                    public void onError(final Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {

                            e.printStackTrace();
                            Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e2) {
                            e.printStackTrace();
                        }
                    }

                    public void onComplete(Object r) {

                        try {


                            Response<PathSkillsModel> res = ((Response<PathSkillsModel>) r);


                            if(((ParentMyKidsInfoActivity) getActivity()).currentKid!=null){
                                freeStyleItems = new ArrayList<>();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachMyTeamsInfoProfileAdapter(getActivity(), res.body(), ((ParentMyKidsInfoActivity) getActivity()).currentKid,ParentMyKidsInfoFragmentOne.this);
                            }else{
                                freeStyleItems = new ArrayList<> ();
                                freeStyleJoinModel = res.body();
                                mAdapter = new CoachMyTeamsInfoProfileAdapter(getActivity(), res.body(), new PlayerDetailsClass(),ParentMyKidsInfoFragmentOne.this);
                            }

                            // Without this reset, paging could stop. If the last requested href
                            // equals the fresh first page's nextHref, loadMore's duplicate check
                            // would match and page two would never be fetched again.
                            lastSkilsHref = null;
                            mRecyclerView.setAdapter(mAdapter);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Placed outside the try so the spinner also stops when the cast or
                        // adapter setup throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    public Object backgroundTask() throws Exception {
                        return  api.getKidSkillPaths(((ParentMyKidsInfoActivity) getActivity()).currentKid.getHrefId()).execute();
                    }
                });

            }
        });
    }


    /**
     * The try guards against progressBar still being null, which is the case before onCreateView
     * has run.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void loadMore(String loadedUntil) {

        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;

            // Duplicate check: if the next href matches the last one requested (ignoring case),
            // that page was already fetched. The flag is released and no request is made.
            if(lastSkilsHref!=null&&lastSkilsHref.equalsIgnoreCase(freeStyleJoinModel.page.nextHref)){
                thereIsRequestInBackgraund = false;
            }else{

                // The previous href is kept so it can be restored when the call throws or returns
                // a non-200 status, which lets the same page be requested again.
                final String oldHrefPom= lastSkilsHref;
                // Set before the worker starts because backgroundTask reads lastSkilsHref to know
                // which page to fetch.
                lastSkilsHref = freeStyleJoinModel.page.nextHref;
                showHideProgressBar(true);
                // Passes an empty message instead of "Loading..". The small bottom progress bar
                // shown above stands for the load instead.
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    public void onError(final Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {

                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception e2) {

                        }
                    }

                    public void onComplete(Object r) {

                        // backgroundTask returns null when the call throws. Parsing is then
                        // skipped and the href is restored, and the progress bar and the flag are
                        // still reset below.
                        if (r != null) {
                            try {
                                Response<Object> res = ((Response<Object>) r);
                                if (res.code() == 200) {

                                    // getNextHref yields an untyped body, so it is serialized back
                                    // to JSON and parsed as PathSkillsModel.
                                    // setFreestyleChallenges then makes this page the current
                                    // model, which moves nextHref forward by one page.
                                    setFreestyleChallenges(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                                    ArrayList<PathSkillsItem> finalList2 = new ArrayList<>();

                                    // If the model is null, an empty list is passed, so the
                                    // adapter still receives a list and nothing is added.
                                    if (freeStyleJoinModel != null) {
                                        finalList2 = freeStyleJoinModel.items;
                                    }
                                    mAdapter.addItemsToAdapter(finalList2);
                                } else {
                                    // restore the previous href so the same page can be requested again
                                    lastSkilsHref=oldHrefPom;
                                    // The error body is read as JSON and its "message" field shown
                                    // if present. If reading or parsing fails, the catch below
                                    // handles it, and the href has already been restored.
                                    JSONObject obj = new JSONObject(res.errorBody().string());

                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A null result means backgroundTask caught an exception, so only the
                            // href is rolled back.
                            lastSkilsHref = oldHrefPom;
                        }
                        // Reached on success, non-200 status, null result, and caught exceptions
                        // alike, so the bar always hides and the next loadMore can run.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;
                    }

                    // Exceptions from the call are caught here and null is returned. onComplete
                    // turns that null into an href rollback.
                    public Object backgroundTask() throws Exception {
                        try {
                            return api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Cleared here as well as at the end of onComplete, which clears it
                            // again when it receives the null.
                            thereIsRequestInBackgraund = false;
                        }
                        return null;
                    }
                });


            }

        }
    }


}
