/*
 * Opens one of three dialog-style screens, chosen by the "dialog" intent extra: a video dialog
 * with two toggle panels, a high-fives list, or a share list. The high-fives screen reads a
 * serialized challenge or skill object from "HIGHFIVE_DATA" according to the "type" extra. It
 * shows that object's name as the subtitle and hands its high fives to a
 * HighlightsHeighFiveAdapter. When the adapter reaches its last row,
 * callLoadMoreHighFivesChallenge fetches the page at nextHref on a background worker, appends its
 * items to the shared highFivesForChallenges and passes that object back to the adapter.
 * Swipe-to-refresh rebuilds the list from the same intent.
 */
package solderel.topya.player.highlights;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit2.Response;

import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighFivesClass;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.data.PlayerHighlightsChallengeData;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.utils.BackgroundWorker;

public class HighlightsHighFivesAndShareDialogActivity extends FragmentActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private HighlightsHeighFiveAdapter mAdapter;
    private HighlightsShareAdapter mShareAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int position;
    public LinearLayout shareLinearView, openShareLinearView, openFriendsLinearView;
    private LinearLayout friendsLinearView;

    private TextView textTitle, textSubTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // The "dialog" extra is required, because getStringExtra returns null when it is absent
        // and this call would then throw. Matching ignores case, and any value other than "video"
        // or "highfive" opens the share screen.
        if (i.getStringExtra("dialog").equalsIgnoreCase("video"))
            prepareVideoDialogActivity();
        else if (i.getStringExtra("dialog").equalsIgnoreCase("highfive"))
            prepareHighFivesActivity(i);
        else
            prepareShareActivity();


        Log.d("OnCreate", "dialogActivity");

    }

    private void prepareShareActivity() {
        setContentView(R.layout.highlights_share);
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        // Tells RecyclerView that content changes do not resize the list view itself, so it can
        // skip a full relayout on each change.
        mRecyclerView.setHasFixedSize(true);
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(getString(R.string.lbl_share).toUpperCase());

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<String> list = new ArrayList<String>();
        // The loop runs k from 1 to 23, giving 23 generated rows.
        for (int k = 1; k < 24; k++)
            list.add("jdoe: " + k);
        mShareAdapter = new HighlightsShareAdapter(this, list);
        mRecyclerView.setAdapter(mShareAdapter);
    }

    public void prepareHighFivesActivity(Intent intent) {
        setContentView(R.layout.highlights_high_fives);
        textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(getString(R.string.lbl_high_fives).toUpperCase());
        // textSubTitle must be found before refreshRecyclerView runs, since that method writes the
        // subtitle.
        textSubTitle = (TextView) findViewById(R.id.txtSubTitle);
        textSubTitle.setVisibility(View.VISIBLE);

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The same launch intent is reused, so a refresh rebuilds the list and the adapter
                // from the original extras.
                refreshRecyclerView(intent);


            }

        });
        refreshRecyclerView(intent);

    }

    /**
     * Shared between refreshRecyclerView, which replaces it, and the load-more callback, which
     * appends pages to it.
     */
    HighFivesClass highFivesForChallenges = new HighFivesClass();

    private RestApi api;

    public void callLoadMoreHighFivesChallenge() {

        api = new RestApi(this);
        try {
            // A null nextHref means there are no more pages. If page itself is null, the exception
            // lands in the outer catch and nothing loads.
            if (highFivesForChallenges.page.nextHref != null) {

                api.checkInternet(new Runnable() {
                    public void run() {
                        // backgroundTask performs the request off the UI thread, and onComplete
                        // receives its Response. Failures only print a stack trace and show a
                        // toast.
                        BackgroundWorker.run(HighlightsHighFivesAndShareDialogActivity.this, "", new BackgroundWorker.TaskHandler() {
                            @Override
                            public void onError(Exception ex) {
                                try {
                                    ex.printStackTrace();
                                    Toast.makeText(HighlightsHighFivesAndShareDialogActivity.this, "Something went wrong high Fives..", Toast.LENGTH_LONG).show();
                                    Log.d("comp", "err");
                                } catch (Exception ig) {
                                }
                            }

                            @Override
                            public void onComplete(Object data2) {
                                try {
                                    Response<Object> res = (Response<Object>) data2;
                                    // The untyped body is serialized back to JSON and parsed as
                                    // HighFivesClass to turn Gson's generic map structure into
                                    // typed fields.
                                    HighFivesClass highFivesClassPom = new Gson().fromJson(new Gson().toJson(res.body()), HighFivesClass.class);
                                    try {
                                        // page is replaced first so the next call follows the new
                                        // nextHref. If the new page has no item list, the loop
                                        // throws after this assignment and nothing is appended.
                                        highFivesForChallenges.page = highFivesClassPom.page;
                                        for (int k = 0; k < highFivesClassPom.items.size(); k++)
                                            highFivesForChallenges.items.add(highFivesClassPom.items.get(k));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Passes the same object back, so the adapter redraws every
                                    // row with the appended items.
                                    mAdapter.changeItems(highFivesForChallenges);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public Object backgroundTask() throws Exception {
                                // Runs on the worker with the nextHref read at that moment, not
                                // the one checked before scheduling.
                                return api.getNextHref(highFivesForChallenges.page.nextHref).execute();
                            }
                        });
                    }
                });

            }
        } catch (Exception e) {

        }
    }

    private void refreshRecyclerView(Intent intent) {

        // Reset first so a refresh never keeps pages appended to the previous list.
        highFivesForChallenges = new HighFivesClass();
        if (intent.getStringExtra("type").equalsIgnoreCase("challenge")) {
            PlayerHighlightsChallengeData data = (PlayerHighlightsChallengeData) intent.getSerializableExtra("HIGHFIVE_DATA");
            try {
                textSubTitle.setText(data.challenge.name);
            } catch (Exception ex) {
                textSubTitle.setText("");
            }

            try {
                // A missing extra makes data null, and the catch then falls back to an empty
                // HighFivesClass.
                highFivesForChallenges = data.highFives;
            } catch (Exception e) {
                highFivesForChallenges = new HighFivesClass();
            }

            LoadMoreItemsInTheList loadMoreItemsInTheList = new LoadMoreItemsInTheList() {
                @Override
                public void loadMore(String loadedUntil) {
                    callLoadMoreHighFivesChallenge();
                }
            };
            // A new adapter on each refresh also discards the previous adapter's bmpImages avatar
            // cache.
            mAdapter = new HighlightsHeighFiveAdapter(this, loadMoreItemsInTheList, highFivesForChallenges);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            HighLightsSkilsData data = (HighLightsSkilsData) intent.getSerializableExtra("HIGHFIVE_DATA");
            try {
                textSubTitle.setText(data.playerSkill.skill.name);
            } catch (Exception ex) {
                textSubTitle.setText("");
            }

            try {
                highFivesForChallenges = data.highFives;
            } catch (Exception e) {
                highFivesForChallenges = new HighFivesClass();
            }
            LoadMoreItemsInTheList loadMoreItemsInTheList = new LoadMoreItemsInTheList() {
                @Override
                public void loadMore(String loadedUntil) {
                    // The skill branch pages through the same nextHref path as challenges.
                    callLoadMoreHighFivesChallenge();
                }
            };
            mAdapter = new HighlightsHeighFiveAdapter(this, loadMoreItemsInTheList, highFivesForChallenges);
            mRecyclerView.setAdapter(mAdapter);

        }

        // Stops the swipe spinner; this is also called on the first load, when no refresh is
        // showing.
        mSwipeRefreshLayout.setRefreshing(false);
    }


    public void prepareVideoDialogActivity() {
        setContentView(R.layout.highlights_dialog_video);
        shareLinearView = (LinearLayout) findViewById(R.id.layoutShare);
        friendsLinearView = (LinearLayout) findViewById(R.id.layoutFriends);
        openShareLinearView = (LinearLayout) findViewById(R.id.openLayoutShare);
        openFriendsLinearView = (LinearLayout) findViewById(R.id.openLayoutFriends);

        // Both panels start hidden, so the first tap on either opener shows its panel.
        shareLinearView.setVisibility(View.GONE);
        friendsLinearView.setVisibility(View.GONE);

        // Each toggle closes the other panel and flips its own
        openShareLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friendsLinearView.setVisibility(View.GONE);
                // Because the other panel is always hidden first, at most one of the two panels is
                // visible at a time.
                if (shareLinearView.getVisibility() == View.VISIBLE) {
                    shareLinearView.setVisibility(View.GONE);
                } else {
                    shareLinearView.setVisibility(View.VISIBLE);
                }

            }
        });

        openFriendsLinearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareLinearView.setVisibility(View.GONE);
                if (friendsLinearView.getVisibility() == View.VISIBLE) {
                    friendsLinearView.setVisibility(View.GONE);
                } else {
                    friendsLinearView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Created on the thread that constructs the activity and used by drawableCallback to time
     * drawable frames.
     */
    private final Handler handler = new Handler();

    /**
     * schedule and unschedule map onto the handler's postAtTime and removeCallbacks, with "when"
     * on the uptime clock that postAtTime expects. Each invalidation sets the drawable as the
     * action bar background.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            getActionBar().setBackgroundDrawable(who);
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };

    /**
     * No state of its own is saved; after recreation onCreate rebuilds the screen from the launch
     * intent.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
