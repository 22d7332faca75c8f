/*
 * Fan list tab of LeaderBoardUserInfoActivity: shows the fans of the activity's currentPlayer in a
 * RecyclerView through FansAdapter2. On first creation it reuses the activity's cached fansOf when
 * present; otherwise it fetches the list and stores the result back into fansOf before showing it.
 * Pull to refresh always fetches again and overwrites that cache. Both requests read
 * currentPlayer.getUserId(), and every cast expects the host to be a LeaderBoardUserInfoActivity.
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

import solderel.topya.Model.FansOfModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.player.fans.FansAdapter2;
import solderel.topya.utils.BackgroundWorker;

public class LeaderBoardUserInfoFragment1 extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";
    private int position;

    private RecyclerView mRecyclerView;
    private FansAdapter2 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    // SwipeRefreshLayout
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private RestApi api;

    private Dialog dialogCreate;

    /**
     * Stores the tab position in the arguments bundle, which the framework keeps across
     * recreation; onCreate reads it back into position.
     */
    public static LeaderBoardUserInfoFragment1 newInstance(int position) {
        LeaderBoardUserInfoFragment1 f = new LeaderBoardUserInfoFragment1();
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
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);


        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Placeholder shown until data arrives; in the server branch it stays empty, since that
        // branch runs only when fansOf is null.
        FansOfModel list = new FansOfModel();

        //load from data
        if (((LeaderBoardUserInfoActivity)getActivity()).fansOf != null) {
            list = ((LeaderBoardUserInfoActivity) getActivity()).fansOf;
            mProgressBar.setVisibility(View.GONE);
        }
        else{
            //load from server
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());


            // The same empty model, captured for the callback as the fallback when the response
            // has no body.
            final FansOfModel finalList = list;
            api.checkInternet( new Runnable() {

                @Override
                public void run() {

                    BackgroundWorker.run(getActivity(), "",
                            new BackgroundWorker.TaskHandler() {

                                @Override
                                public void onError(Exception ex) {
                                    mProgressBar.setVisibility(View.GONE);
                                    try {
                                        ex.printStackTrace();
                                        Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                        Log.d("comp", "err");
                                    }
                                    catch (Exception e){

                                    }
                                }

                                @Override
                                public void onComplete(Object result) {
                                    Response<FansOfModel> res = (Response<FansOfModel>) result;

                                    try {
                                        ((LeaderBoardUserInfoActivity)getActivity()).fansOf = res.body();
                                        FansOfModel finalList2;
                                        finalList2=finalList;
                                        if((((LeaderBoardUserInfoActivity)(getActivity())).fansOf!=null))
                                            finalList2 = ((LeaderBoardUserInfoActivity)(getActivity())).fansOf;
                                        // specify an adapter
                                        mAdapter = new FansAdapter2(getActivity(), LeaderBoardUserInfoFragment1.this, finalList2);
                                        // Replaces the placeholder adapter installed after this
                                        // branch once the callback runs.
                                        mRecyclerView.setAdapter(mAdapter);

                                        mProgressBar.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                    }

                                }

                                @Override
                                public Object backgroundTask() throws Exception {
                                    // The user id is read from the activity's currentPlayer when
                                    // the request runs, not when the fragment was created.
                                    return api.getFansOfUser(((LeaderBoardUserInfoActivity)(getActivity())).currentPlayer.getUserId()).execute();
                                }
                            });
                }
            });

        }

        // specify an adapter
        mAdapter = new FansAdapter2(getActivity(), LeaderBoardUserInfoFragment1.this, list);
        // Installed straight away with the cached or empty list, so the RecyclerView always has an
        // adapter; the server callback swaps in a new one with the fetched list.
        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        refreshRecyclerView();
                    }
                }
        );
        return rootView;
    }

    /**
     * Fetches the fans again every time and overwrites the activity's fansOf, so a refresh also
     * replaces the cache that other instances of this tab read.
     */
    private void refreshRecyclerView() {
        // api is only created in onCreateView when the fans were not cached yet
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet( new Runnable() {

            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "",
                        new BackgroundWorker.TaskHandler() {

                            @Override
                            public void onError(Exception ex) {
                                // Stops the refresh spinner first, so it is cleared even if the
                                // toast below throws.
                                mSwipeRefreshLayout.setRefreshing(false);
                                try {
                                    ex.printStackTrace();
                                    Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                }
                                catch (Exception e){

                                }
                            }

                            @Override
                            public void onComplete(Object result) {
                                Response<FansOfModel> res = (Response<FansOfModel>) result;

                                try {
                                    ((LeaderBoardUserInfoActivity)getActivity()).fansOf = res.body();
                                    FansOfModel finalList2;
                                    // Unlike in onCreateView, the fallback here is a fresh empty
                                    // model, so a response without a body clears the list shown.
                                    finalList2=new FansOfModel();
                                    if((((LeaderBoardUserInfoActivity)(getActivity())).fansOf!=null))
                                        finalList2 = ((LeaderBoardUserInfoActivity)(getActivity())).fansOf;
                                    // specify an adapter
                                    mAdapter = new FansAdapter2(getActivity(), LeaderBoardUserInfoFragment1.this, finalList2);
                                    mRecyclerView.setAdapter(mAdapter);
                                } catch (Exception ex) {
                                }
                                // Outside the try, so the spinner stops even when the adapter
                                // update fails.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                return api.getFansOfUser(((LeaderBoardUserInfoActivity)(getActivity())).currentPlayer.getUserId()).execute();
                            }
                        });
            }
        });
    }

    @Override
    public void loadMore(String page) {
    }
}
