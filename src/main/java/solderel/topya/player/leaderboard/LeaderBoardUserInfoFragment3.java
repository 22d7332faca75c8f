/*
 * Lists the selected player's challenges with the status "Ended", reusing the FreeStyleJoinModel
 * held in the host LeaderBoardUserInfoActivity's freeStyleJoinModelEnded field when present. On a
 * cache miss onCreateView shows a progress bar, and a request wrapped in RestApi.checkInternet
 * goes through BackgroundWorker: backgroundTask performs the blocking Retrofit call, and
 * onComplete stores the body on the activity and sets a new adapter. The swipe gesture calls
 * refreshRecyclerView, which repeats the request without consulting the cache and overwrites the
 * field with each response. The host activity must be a LeaderBoardUserInfoActivity with
 * currentPlayer set.
 */
package solderel.topya.player.leaderboard;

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

import retrofit2.Response;

import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.player.freestyle.FreeStyleAdapterOne;
import solderel.topya.utils.BackgroundWorker;

/**
 * This class displays the ended challenges of the selected player
 */

public class LeaderBoardUserInfoFragment3 extends Fragment implements LoadMoreItemsInTheList {

    /**
     * Key shared by newInstance and onCreate for the position argument.
     */
    private static final String ARG_POSITION = "position";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FreeStyleAdapterOne mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int position;
    private Dialog dialogCreate;
    /**
     * Lazily created: in onCreateView when nothing is cached, else on the first swipe refresh.
     */
    private RestApi api;

    /**
     * The position travels in the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static LeaderBoardUserInfoFragment3 newInstance(int position) {
        LeaderBoardUserInfoFragment3 f = new LeaderBoardUserInfoFragment3();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to have been set, as newInstance does; otherwise getArguments() returns
        // null.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager places the returned view in the
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        // JETZT werden den GLOBALEN Elementen Positionen (ID´s) ZUGEWIESEN
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Final so the TaskHandler callbacks can reach it.
        final ProgressBar mProgressBar = (ProgressBar)
                rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Empty default so the adapter always gets a model, even when the fetch yields nothing.
        FreeStyleJoinModel list = new FreeStyleJoinModel();
        // Casting getActivity() ties this fragment to LeaderBoardUserInfoActivity; a cached ended
        // list skips the network request entirely.
        if (((LeaderBoardUserInfoActivity)getActivity()).freeStyleJoinModelEnded != null) {
            list = ((LeaderBoardUserInfoActivity)getActivity()).freeStyleJoinModelEnded;
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // Captured by the anonymous callbacks, which need an effectively final variable.
            final FreeStyleJoinModel finalList = list;
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            mProgressBar.setVisibility(View.GONE);
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            // Unchecked cast that holds because backgroundTask returns a Retrofit
                            // Response of FreeStyleJoinModel.
                            Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                            try {
                                ((LeaderBoardUserInfoActivity)getActivity()).freeStyleJoinModelEnded = res.body();
                                // With a null body the list stays the empty default; a 500 reply,
                                // for example, renders zero rows.
                                FreeStyleJoinModel finalList2 = finalList;
                                if (((LeaderBoardUserInfoActivity)getActivity()).freeStyleJoinModelEnded != null) {
                                        finalList2 = ((LeaderBoardUserInfoActivity)getActivity()).freeStyleJoinModelEnded;
                                }
                                // specify an adapter
                                mAdapter = new FreeStyleAdapterOne(getActivity(), LeaderBoardUserInfoFragment3.this, finalList2);
                                // Swaps out the placeholder adapter that onCreateView set while
                                // the request was in flight.
                                mRecyclerView.setAdapter(mAdapter);
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // Synchronous execute() must run off the UI thread, so it sits in
                            // backgroundTask; "Ended" selects finished challenges.
                            return api.getChallengesOfUser(((LeaderBoardUserInfoActivity) getActivity()).currentPlayer.username, "Ended").execute();
                        }
                    });
                }
            });
        }

        // specify an adapter
        mAdapter = new FreeStyleAdapterOne(getActivity(), this, list);
        // Set immediately, so a cache miss shows an empty list until onComplete replaces the
        // adapter.
        mRecyclerView.setAdapter(mAdapter);
        // Pulling down the list calls refreshRecyclerView.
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
     * LoadMoreItemsInTheList callback with an empty body, so only the first response is ever
     * shown.
     */
    @Override
    public void loadMore(String loadedUntil) {
    }

    /**
     * Always goes to the network, so a refresh replaces whatever list the activity had cached.
     */
    private void refreshRecyclerView() {
        // the api is only created in onCreateView when no cached data existed
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            // Ends the refreshing animation so another pull is possible.
                            mSwipeRefreshLayout.setRefreshing(false);
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                            try {
                                ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModelEnded = res.body();
                                // New empty model as fallback, because nothing from onCreateView
                                // is captured here.
                                FreeStyleJoinModel finalList = new FreeStyleJoinModel();
                                if (((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModelEnded != null) {
                                    finalList = ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModelEnded;
                                }
                                mAdapter = new FreeStyleAdapterOne(getActivity(), LeaderBoardUserInfoFragment3.this, finalList);
                                mRecyclerView.setAdapter(mAdapter);
                            } catch (Exception e) {
                            }
                            // Placed after the try so the spinner is cleared even if the update
                            // throws.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getChallengesOfUser(((LeaderBoardUserInfoActivity) getActivity()).currentPlayer.username, "Ended").execute();
                        }
                    });
            }
        });
    }
}
