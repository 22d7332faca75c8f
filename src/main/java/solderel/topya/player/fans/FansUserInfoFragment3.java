/*
 * Shows a fan's challenges with status "Ended" in a paged, pull-to-refresh list hosted by
 * FansUserInfoActivity, which it casts to and which holds the shared state: the latest model, the
 * accumulated item list and the current fan. onCreateView reuses the activity's model if it is
 * already set; otherwise it shows a spinner and fetches the first page, stores it in the activity
 * and swaps in a new adapter. refreshRecyclerView repeats that fetch and resets paging. The
 * adapter calls loadMore, which follows the page's nextHref and pushes the activity's accumulated
 * items into the adapter, using lastHref and a busy flag to avoid duplicate requests.
 */
package solderel.topya.player.fans;

import android.app.Dialog;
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

import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.player.freestyle.FreeStyleAdapterOne;
import solderel.topya.utils.BackgroundWorker;

public class FansUserInfoFragment3 extends Fragment implements LoadMoreItemsInTheList {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_POSITION = "position";

    private RestApi api;
    /**
     * True while a loadMore request is pending; cleared in onError, at the end of onComplete, in
     * the backgroundTask catch, or when there is no new page.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Index passed to newInstance, read back from the arguments in onCreate.
     */
    private int position;
    private FreeStyleAdapterOne mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private ProgressBar bottomProgressBar;
    private Dialog dialogCreate;
    /**
     * nextHref most recently requested by loadMore; null after a refresh, and restored to its
     * previous value whenever a page request fails so the same page can be asked for again.
     */
    public String lastHref;


    /**
     * Arguments set here survive the framework recreating the fragment, unlike constructor
     * parameters.
     */
    public static FansUserInfoFragment3 newInstance(int position) {
        FansUserInfoFragment3 f = new FansUserInfoFragment3();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through newInstance, so this line
        // needs the factory.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        bottomProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);

        api = new RestApi(getActivity());
        final FreeStyleJoinModel list;
        // Requires the host to be FansUserInfoActivity or the cast throws; when the activity
        // already holds the ended model, no request is made.
        if (((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded != null) {
            list = ((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded;
            mProgressBar.setVisibility(View.GONE);
        } else {
            // Empty placeholder model, shown until onComplete replaces the adapter.
            list = new FreeStyleJoinModel();
            mProgressBar.setVisibility(View.VISIBLE);
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            // The try keeps a detached fragment, where getActivity() may be null,
                            // from crashing in the toast.
                            try {
                                mProgressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {
                            }
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        public void onComplete(Object result) {
                            // Unchecked cast matching the Response returned by the synchronous
                            // execute() in backgroundTask.
                            Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                            // The activity's accumulated list is replaced by a new empty one
                            // before the first page is stored, so paging starts over; loadMore
                            // later hands that same list to the adapter.
                            try {
                                ((FansUserInfoActivity) getActivity()).allItemsJoinEnded = new ArrayList<>();
                                ((FansUserInfoActivity) getActivity()).setFreeStyleJoinEndedItems(res.body());
                                // Falls back to the empty placeholder when the activity's model is
                                // still null after the setter.
                                FreeStyleJoinModel endedList = list;
                                if (((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded != null) {
                                    endedList = ((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded;
                                }

                                // Passing this fragment lets the adapter call back into loadMore
                                // and showHideProgressBar.
                                mAdapter = new FreeStyleAdapterOne(getActivity(), FansUserInfoFragment3.this, endedList);
                                mRecyclerView.setAdapter(mAdapter);
                                // If any earlier step throws, the exception is swallowed and the
                                // placeholder adapter stays in place.
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // execute() runs the call synchronously and returns the Response
                            // handed to onComplete; the fan comes from the activity's currentFan.
                            return api.getChallengesOfUser(((FansUserInfoActivity) getActivity()).currentFan.username, "Ended").execute();
                        }
                    });
                }
            });
        }
        // Runs in both branches straight away; in the fetch branch onComplete later replaces this
        // adapter.
        mAdapter = new FreeStyleAdapterOne(getActivity(), this, list);
        mRecyclerView.setAdapter(mAdapter);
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
     * Reloads the first page on pull-to-refresh; unlike the initial load it resets lastHref and
     * stops the refresh indicator on every outcome.
     */
    private void refreshRecyclerView() {
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // Stopped before the try so a failing toast cannot leave the indicator
                        // spinning.
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object result) {
                        Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                        try {
                            ((FansUserInfoActivity) getActivity()).allItemsJoinEnded = new ArrayList<>();
                            ((FansUserInfoActivity) getActivity()).setFreeStyleJoinEndedItems(res.body());

                            // With lastHref null, the next loadMore always requests the new first
                            // page's nextHref, even if it equals the one fetched before the
                            // refresh.
                            lastHref = null;
                            FreeStyleJoinModel endedList = new FreeStyleJoinModel();
                            if (((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded != null) {
                                endedList = ((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded;
                            }

                            mAdapter = new FreeStyleAdapterOne(getActivity(), FansUserInfoFragment3.this, endedList);
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                        }
                        // Outside the try so the indicator stops even when handling the body
                        // throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getChallengesOfUser(((FansUserInfoActivity) getActivity()).currentFan.username, "Ended").execute();
                    }
                });
            }
        });
    }

    /**
     * The catch covers a call made before onCreateView has assigned bottomProgressBar.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show) {
                bottomProgressBar.setVisibility(View.VISIBLE);
            } else {
                bottomProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void loadMore(String loadedUntil) {
        // Only one page request at a time; calls arriving while one is pending are dropped.
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            // Skips the request when nextHref matches, ignoring case, the link already requested.
            // Example: lastHref ending "page=2" and nextHref still ending "page=2" means that page
            // was already asked for, so only the flag is cleared. Needs the activity's ended model
            // and its page to be non-null.
            if (lastHref == null || !lastHref.equalsIgnoreCase(((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded.page.nextHref)) {
                thereIsRequestInBackgraund = true;
                // Kept so each failure path in onComplete can roll lastHref back.
                final String oldHrefPom = lastHref;
                // Set before the request starts because backgroundTask reads lastHref as the URL
                // to fetch.
                lastHref = ((FansUserInfoActivity) getActivity()).freeStyleJoinModelEnded.page.nextHref;
                showHideProgressBar(true);
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                            showHideProgressBar(false);
                        } catch (Exception e1) {
                        }
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object result) {
                        // A null result means backgroundTask caught its own exception. Then
                        // lastHref is restored so the page can be requested again.
                        if (result != null) {
                            try {
                                // getNextHref yields an untyped body, so it is serialized back to
                                // JSON with Gson and parsed as FreeStyleJoinModel.
                                Response<Object> res = (Response<Object>) result;
                                // On 200 the page is merged into the activity and the adapter
                                // receives the activity's whole allItemsJoinEnded list; on any
                                // other code the rollback and error toast follow.
                                if (res.code() == 200) {
                                    ((FansUserInfoActivity) getActivity()).setFreeStyleJoinEndedItems(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleJoinModel.class));
                                    ((FreeStyleAdapterOne) mRecyclerView.getAdapter()).changeItems(((FansUserInfoActivity) getActivity()).allItemsJoinEnded);
                                } else {
                                    lastHref = oldHrefPom;
                                    // The error body is read as JSON and its "message" field shown
                                    // if present; a non-JSON body throws into the catch, which
                                    // also rolls back.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (Exception e) {
                                lastHref = oldHrefPom;
                                e.printStackTrace();
                            }
                        } else {
                            lastHref = oldHrefPom;
                        }

                        // Reached on every onComplete outcome, so the bottom spinner never stays
                        // visible after a response.
                        showHideProgressBar(false);

                        // Cleared last so the next scroll can start a new request.
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Stays null when execute() throws; onComplete then sees null and restores
                        // lastHref.
                        Response<Object> response = null;
                        try {
                            response = api.getNextHref(lastHref).execute();
                        } catch (Exception e) {
                            thereIsRequestInBackgraund = false;
                        }
                        return response;
                    }
                });
            } else {
                // No new link to follow, so the guard set above is released at once.
                thereIsRequestInBackgraund = false;
            }
        }
    }
}
