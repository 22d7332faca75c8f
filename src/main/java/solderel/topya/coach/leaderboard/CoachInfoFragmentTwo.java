/*
 * Shows the current kid's activity feed inside a CoachInfoActivity, in a RecyclerView backed by
 * FansAdapter1. The activity caches the parsed FeedItem in myFeedItem. The first view reuses that
 * cached feed when present and otherwise fetches it by the kid's username, while pull-to-refresh
 * always refetches. Each fetched body is stored through setMyFeedItems and read back before the
 * adapter is rebuilt. An empty-state label follows the feed's item count and is also shown when a
 * fetched feed is null. loadMore has an empty body, so only the single response is listed.
 */
package solderel.topya.coach.leaderboard;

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
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import solderel.topya.Model.FeedItem;
import solderel.topya.Model.PlayerLeaderBoardItem;
import solderel.topya.Model.User;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.player.fans.FansAdapter1;
import solderel.topya.utils.BackgroundWorker;

public class CoachInfoFragmentTwo extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";
    private RecyclerView mRecyclerView;
    private RestApi api;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    public String lastHref;
    private RecyclerView.LayoutManager mLayoutManager;
    private FansAdapter1 mAdapter;
    private TextView mNoSkillsText;
    private User userMain;
    private boolean thereIsRequestInBackgraund = false;
    private PlayerLeaderBoardItem list;

    public static CoachInfoFragmentTwo newInstance(int position) {
        CoachInfoFragmentTwo f = new CoachInfoFragmentTwo();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_recyclerview_simple, container, false);
        // The layout's empty-state label is reused with the no-activity text.
        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_activity);
        ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Empty placeholder so an adapter can be set at once; in the fetch branch the callback
        // later replaces it with an adapter over the fetched feed.
        FeedItem item = new FeedItem();

        // A non-null myFeedItem means the feed is cached, so no request is sent and the empty
        // label is toggled from its item count alone.
        if (((CoachInfoActivity) getActivity()).myFeedItem != null) {
            item = ((CoachInfoActivity) getActivity()).myFeedItem;
            if (((CoachInfoActivity) getActivity()).myFeedItem.items.size() == 0)
                mNoSkillsText.setVisibility(View.VISIBLE);
            else mNoSkillsText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
        else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getFeedsActivityForUser(((CoachInfoActivity) getActivity()).currentKid.user.username).execute();
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                Response<FeedItem> res = (Response<FeedItem>) result;
                                ((CoachInfoActivity) getActivity()).setMyFeedItems(res.body());
                                // Read back from the activity rather than taken straight from
                                // res.body(), so the adapter shows the same object the activity
                                // keeps. A null feed or zero items makes the empty label visible.
                                FeedItem finalItem = ((CoachInfoActivity) getActivity()).myFeedItem;
                                if (finalItem == null || finalItem.items.size() == 0)
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                else mNoSkillsText.setVisibility(View.GONE);
                                mAdapter = new FansAdapter1(getActivity(), CoachInfoFragmentTwo.this, finalItem);
                                mRecyclerView.setAdapter(mAdapter);
                            } catch (Exception ex) {
                            }
                            // Outside the try, so the first-load indicator hides even when
                            // handling the response throws, for example when getActivity() returns
                            // null after the fragment detaches.
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception ex) {
                            mProgressBar.setVisibility(View.GONE);
                            try {
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception ex2) {
                            }

                        }
                    });
                }
            });
        }
        mAdapter = new FansAdapter1(getActivity(),this,item);
        mRecyclerView.setAdapter(mAdapter);

        // Row clicks get a listener with an empty body, so taps on feed rows do nothing here.
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() { refreshRecyclerView(); }
                }
        );

        return rootView;
    }
    /**
     * Always refetches, even when a feed is cached, and handles the response like the first load.
     * The swipe spinner stops on success, on error and when handling the response throws.
     */
    private void refreshRecyclerView() {
        // api is only created when the feed was not cached in the activity
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getFeedsActivityForUser(((CoachInfoActivity) getActivity()).currentKid.user.username).execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<FeedItem> res = (Response<FeedItem>) result;
                            ((CoachInfoActivity) getActivity()).setMyFeedItems(res.body());
                            FeedItem finalItem = ((CoachInfoActivity) getActivity()).myFeedItem;
                            if (finalItem == null || finalItem.items.size() == 0)
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            else mNoSkillsText.setVisibility(View.GONE);
                            mAdapter = new FansAdapter1(getActivity(), CoachInfoFragmentTwo.this, finalItem);
                            mRecyclerView.setAdapter(mAdapter);
                        }catch (Exception ex){}
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Exception ex) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex2) {
                        }

                    }
                });
            }
        });
    }
    /**
     * Toggles the bottom loader. progressBar is null until onCreateView assigns it, and the
     * NullPointerException an earlier call would raise is caught and logged.
     */
    public void showHideProgressBar(boolean show) {
        try {
            if (show) { progressBar.setVisibility(View.VISIBLE); }
            else { progressBar.setVisibility(View.GONE); }
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Required by LoadMoreItemsInTheList; the empty body means scroll-triggered paging requests
     * fetch nothing for this feed.
     */
    @Override
    public void loadMore(String loadedUntil) {
    }
}
