/*
 * Lists the selected player's challenges with the status "ReadyForChallenger", using the
 * FreeStyleJoinModel cached in the host LeaderBoardUserInfoActivity's freeStyleJoinModel field
 * when it is set. With no cached model, onCreateView shows a progress bar and wraps a request in
 * RestApi.checkInternet. BackgroundWorker runs the blocking Retrofit call in backgroundTask and
 * passes the Response to onComplete, which stores the body on the activity and installs a new
 * adapter. Pull-to-refresh runs the same request through refreshRecyclerView and overwrites the
 * cached field each time a response arrives. The host must be a LeaderBoardUserInfoActivity whose
 * currentPlayer is set before either request runs.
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
 * This class displays the challenges of the selected player that are ready for a challenger
 */

public class LeaderBoardUserInfoFragment2 extends Fragment implements LoadMoreItemsInTheList {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FreeStyleAdapterOne mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int position;
    private Dialog dialogCreate;
    /**
     * Created in onCreateView only when the cache is empty, otherwise on the first refresh; both
     * requests then share it.
     */
    private RestApi api;

    /**
     * Passing the position through setArguments keeps it across fragment recreation, because the
     * framework restores arguments but not constructor parameters.
     */
    public static LeaderBoardUserInfoFragment2 newInstance(int position) {
        LeaderBoardUserInfoFragment2 f = new LeaderBoardUserInfoFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when the fragment was built through newInstance or given
        // arguments some other way.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        // JETZT werden den GLOBALEN Elementen Positionen (ID´s) ZUGEWIESEN
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Declared final so the anonymous TaskHandler callbacks can hide it.
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Empty model used whenever nothing better exists, so the adapter is never handed null.
        FreeStyleJoinModel list = new FreeStyleJoinModel();

        // The cast throws ClassCastException under any other host activity; a non-null field means
        // an earlier load already filled the cache, so no request is made.
        if (((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel != null) {
            list = ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel;
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // Effectively final copy of the empty model for the anonymous callbacks to capture.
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
                            // Unchecked cast, matching the Retrofit Response that backgroundTask
                            // returns.
                            Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                            try {
                               ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel = res.body();
                                // Falls back to the empty model when the body is null; a 404, for
                                // example, leaves finalList2 as the empty list.
                                FreeStyleJoinModel finalList2 = finalList;
                                if (((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel != null) {
                                        finalList2 = ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel;
                                }
                                // specify an adapter
                                mAdapter = new FreeStyleAdapterOne(getActivity(), LeaderBoardUserInfoFragment2.this, finalList2);
                                // Replaces the placeholder adapter that onCreateView installed
                                // before the request finished.
                                mRecyclerView.setAdapter(mAdapter);
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // execute() blocks until the HTTP call finishes, which is why it runs
                            // here rather than on the UI thread; the second argument selects the
                            // challenge status.
                            return api.getChallengesOfUser(((LeaderBoardUserInfoActivity) getActivity()).currentPlayer.username, "ReadyForChallenger").execute();
                        }
                    });
                }
            });
        }

        // specify an adapter
        mAdapter = new FreeStyleAdapterOne(getActivity(), this, list);
        // Runs right after the request is started, so when the cache is empty the list shows the
        // empty model until onComplete swaps in the fetched one.
        mRecyclerView.setAdapter(mAdapter);
        // Der SwipeRefreshLayout kümmert sich um das Pullen in der Liste nach unten, durch das Client das UI ihre neusten Daten  bekommen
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
     * Required by LoadMoreItemsInTheList; the body is empty, so no further page is requested after
     * the first response.
     */
    @Override
    public void loadMore(String loadedUntil) {
    }

    /**
     * Re-fetches the same list as onCreateView, but never reads the cache before requesting.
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
                        // Stops the pull-to-refresh spinner so the user can pull again.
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
                            ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel = res.body();
                            // A fresh empty model is the fallback here, since no earlier list is
                            // captured.
                            FreeStyleJoinModel finalList = new FreeStyleJoinModel();
                            if (((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel != null) {
                                finalList = ((LeaderBoardUserInfoActivity) getActivity()).freeStyleJoinModel;
                            }
                            mAdapter = new FreeStyleAdapterOne(getActivity(), LeaderBoardUserInfoFragment2.this, finalList);
                            mRecyclerView.setAdapter(mAdapter);

                        } catch (Exception e) {}
                        // Outside the try so the spinner stops even when the cast or the adapter
                        // swap throws.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getChallengesOfUser(((LeaderBoardUserInfoActivity) getActivity()).currentPlayer.username, "ReadyForChallenger").execute();
                    }
                });
            }
        });
    }
}
