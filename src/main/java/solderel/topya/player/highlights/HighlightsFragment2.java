/*
 * Shows a player's highlight challenges in a RecyclerView, with a sort and filter dropdown,
 * swipe-to-refresh and paged loading. The challenge data lives in the hosting HighlightsActivity:
 * each network result is handed to its setHighLightsChallenges, and the list to show is then read
 * back from its allhighLightsChallengesitems. onCreateView reuses that data if the activity
 * already holds it, and otherwise fetches the first page. refreshRecyclerView and putFilter
 * rebuild the list and the adapter, while loadMore follows page.nextHref and passes the activity's
 * list to the existing adapter. lastHref and the in-flight flag keep loadMore from requesting the
 * same page twice.
 */
package solderel.topya.player.highlights;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.PlayerHighlightsChallenge;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.PlayerHighlightsChallengeData;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.utils.BackgroundWorker;

public class HighlightsFragment2 extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";
    /**
     * The bottom progress bar from this instance's latest onCreateView.
     */
    private ProgressBar progressBar;
    /**
     * Href of the page most recently requested by loadMore. Refresh and filter set it to null, so
     * the first loadMore afterwards is not mistaken for a repeat.
     */
    public String lastHref;
    /**
     * Tab position, read back from the arguments in onCreate.
     */
    private int position;
    private RecyclerView mRecyclerView;

    private HighlightsAdapter2 mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView mNoSkillsText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a loadMore request is running, and loadMore returns at once while it is set. Each
     * completion path of that request clears it.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Recreated by the first fetch in onCreateView, by refreshRecyclerView and by putFilter.
     * loadMore uses whichever instance was assigned last.
     */
    private RestApi api;

    /**
     * Keeps position in the arguments Bundle, which the framework restores when it recreates the
     * fragment, so onCreate can read it in either case.
     */
    public static HighlightsFragment2 newInstance(int position) {

        HighlightsFragment2 f = new HighlightsFragment2();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance. Without arguments, getArguments() returns null
        // and this line throws.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.global_spinner_and_recycleview, container, false);

        final AutoCompleteTextView filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.VISIBLE);
        // The field is not focusable, so touching it brings up no keyboard. The click listener
        // below opens the list as a dropdown instead.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        // The item listener maps each index of this array to one query. For example, index 1
        // (Newest) sends OrderBy=-Date and index 2 (Oldest) sends OrderBy=Date, so labels and
        // cases must stay in the same order.
        String[] filterItems = new String[]{"ALL", "Newest", "Oldest", "A-Z", "Z-A", "Easiest", "Most Difficult", "International"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTxt.showDropDown();
            }
        });
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View selectedView, int index, long id) {
                // Each case builds the current user's challenges path with a different query and
                // loads it through putFilter. In each sort pair, the reversed label gets the
                // leading minus. Index 0 sends no query, and index 7 filters instead of sorting.
                switch (index) {
                    case 0:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges");
                        break;
                    case 1:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?OrderBy=-Date");
                        break;
                    case 2:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?OrderBy=Date");
                        break;
                    case 3:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?OrderBy=Name");
                        break;
                    case 4:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?OrderBy=-Name");
                        break;
                    case 5:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?OrderBy=Difficulty");
                        break;
                    case 6:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?OrderBy=-Difficulty");
                        break;
                    case 7:
                        putFilter("v2/Users/" + PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Highlights/Challenges?Filter.International=True");
                        break;
                }
            }
        });
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Full-screen spinner for the first load only. It is separate from the bottom progressBar
        // field that loadMore shows.
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_challenges_to_display);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<PlayerHighlightsChallengeData> list = new ArrayList<PlayerHighlightsChallengeData>();
        // When the activity already holds challenges, for instance when this view is created
        // again, its list is shown without a new request and the spinner is hidden straight away.
        if (((HighlightsActivity) getActivity()).highLightsChallenges != null) {
            list = ((HighlightsActivity) getActivity()).allhighLightsChallengesitems;
            if (list.size() == 0) {
                mNoSkillsText.setVisibility(View.VISIBLE);
            } else {
                mNoSkillsText.setVisibility(View.GONE);
            }
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // Same empty list that the placeholder adapter below is built on. It is kept as the
            // fallback if the activity still has no challenges after the response.
            final ArrayList<PlayerHighlightsChallengeData> finalList = list;
            api.checkInternet(new Runnable() {
                @Override
                public void run() {

                    // The request runs in backgroundTask, and its outcome arrives in onComplete or
                    // onError.
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public void onError(Exception e) {
                            // The spinner is hidden before the toast, so it is gone even if
                            // showing the toast throws.
                            mProgressBar.setVisibility(View.GONE);
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e1) {
                            }
                        }

                        @Override
                        public void onComplete(final Object result) {
                            try {

                                // Any exception in this block is caught and ignored. Because
                                // hiding the spinner is the last step, a failure here leaves the
                                // spinner visible.
                                Response<PlayerHighlightsChallenge> res = (Response) result;
                                ((HighlightsActivity) getActivity()).setHighLightsChallenges(res.body());
                                // falls back to the list the initial adapter was built with
                                ArrayList<PlayerHighlightsChallengeData> finalList2 = finalList;

                                if (((HighlightsActivity) getActivity()).highLightsChallenges != null) {
                                    finalList2 = ((HighlightsActivity) getActivity()).allhighLightsChallengesitems;

                                }

                                if (finalList2 == null || finalList2.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                } else {
                                    mNoSkillsText.setVisibility(View.GONE);
                                }
                                // Replaces the placeholder adapter set at the end of onCreateView
                                // with one built on the loaded items.
                                mAdapter = new HighlightsAdapter2(getActivity(), HighlightsFragment2.this, finalList2);
                                mRecyclerView.setAdapter(mAdapter);

                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getPlayerHighLightChallenges(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
                        }
                    });
                }
            });

        }
        // Runs whether or not a fetch started, so the RecyclerView always has an adapter. When a
        // fetch is pending, this adapter shows the empty list until onComplete swaps in a new one.
        mAdapter = new HighlightsAdapter2(getActivity(), this, list);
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
     * Swipe-to-refresh reload of the first page of the user's challenges, which rebuilds the
     * adapter. The refresh indicator is stopped both on error and after onComplete.
     */
    private void refreshRecyclerView() {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(final Object result) {
                        try {

                            // The activity's item list is replaced with a new empty one before the
                            // response is handed over, so the items it held before this refresh
                            // are dropped from it.
                            Response<PlayerHighlightsChallenge> res = (Response) result;
                            ((HighlightsActivity) getActivity()).allhighLightsChallengesitems = new ArrayList<PlayerHighlightsChallengeData>();
                            ((HighlightsActivity) getActivity()).setHighLightsChallenges(res.body());
                            // Stays empty when the activity has no challenges after the update.
                            // The view then shows the no-challenges text over an empty adapter.
                            ArrayList<PlayerHighlightsChallengeData> finalList = new ArrayList<PlayerHighlightsChallengeData>();

                            if (((HighlightsActivity) getActivity()).highLightsChallenges != null) {
                                finalList = ((HighlightsActivity) getActivity()).allhighLightsChallengesitems;

                            }

                            if (finalList == null || finalList.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            } else {
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter = new HighlightsAdapter2(getActivity(), HighlightsFragment2.this, finalList);
                            // Clears the paging marker. Otherwise, if the new first page's
                            // nextHref matched the href last requested, the next loadMore would be
                            // skipped as a repeat.
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);

                        } catch (Exception e) {

                        }
                        // Outside the try, so the indicator stops even when handling the result
                        // threw.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerHighLightChallenges(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
                    }
                });
            }
        });
    }

    /**
     * Loads the first page at href, a relative path with an optional query, through getNextHref,
     * then replaces the list and the adapter the same way refreshRecyclerView does. It shows a
     * loading message while it runs and shows no toast on error.
     */
    public void putFilter(final String href) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onComplete(final Object result) {
                        try {

                            // The body arrives untyped. It is serialized back to JSON with Gson
                            // and parsed as PlayerHighlightsChallenge to obtain the typed model.
                            Response<Object> res = (Response) result;
                            ((HighlightsActivity) getActivity()).allhighLightsChallengesitems = new ArrayList<PlayerHighlightsChallengeData>();
                            ((HighlightsActivity) getActivity()).setHighLightsChallenges(new Gson().fromJson(new Gson().toJson(res.body()), PlayerHighlightsChallenge.class));
                            ArrayList<PlayerHighlightsChallengeData> finalList = new ArrayList<PlayerHighlightsChallengeData>();

                            if (((HighlightsActivity) getActivity()).highLightsChallenges != null) {
                                finalList = ((HighlightsActivity) getActivity()).allhighLightsChallengesitems;

                            }

                            if (finalList == null || finalList.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            } else {
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter = new HighlightsAdapter2(getActivity(), HighlightsFragment2.this, finalList);
                            // Reset for the same reason as after a refresh, so paging starts again
                            // from this filtered first page.
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // href is the path captured from the chosen menu item, query included.
                        return api.getNextHref(href).execute();
                    }
                });
            }
        });
    }

    /**
     * Shows or hides the bottom bar used while paging. Any exception, such as a null bar before
     * onCreateView has run, is only printed.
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

    /**
     * Fetches the next page named by the activity's page.nextHref. The flag keeps out a second
     * call while one is running, and the href check skips a page already requested: if lastHref
     * and nextHref hold the same text, ignoring case, nothing is sent and the flag is released.
     */
    @Override
    public void loadMore(String loadedUntil) {
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            // skip when the next page was already requested
            if (!(lastHref != null && lastHref.equalsIgnoreCase(((HighlightsActivity) getActivity()).highLightsChallenges.page.nextHref))) {
                // Saved so a failed request can put lastHref back, letting a later loadMore try
                // the same page again.
                final String oldHrefPom = lastHref;
                lastHref = ((HighlightsActivity) getActivity()).highLightsChallenges.page.nextHref;
                Log.d("lastHref", ".." + lastHref);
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

                    @Override
                    public void onComplete(final Object result) {
                        // backgroundTask returns null when the call threw, after restoring
                        // lastHref. In that case only the progress bar and the flag are reset here.
                        if (result != null) {
                            try {
                                Response<Object> res = (Response) result;

                                // Only status 200 counts as success. The parsed page goes to the
                                // activity, and the adapter then gets the activity's item list,
                                // which is not reset here as it is on refresh or filter.
                                if (res.code() == 200) {
                                    ((HighlightsActivity) getActivity()).setHighLightsChallenges(new Gson().fromJson(new Gson().toJson(res.body()), PlayerHighlightsChallenge.class));
                                    ((HighlightsAdapter2) mRecyclerView.getAdapter()).changeItems(((HighlightsActivity) getActivity()).allhighLightsChallengesitems);


                                } else {
                                    // Restores the previous marker so this page can be requested
                                    // again. The error body is parsed as JSON, and its message
                                    // field is shown when present.
                                    lastHref = oldHrefPom;

                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs whether or not the result was handled, so the bottom bar is hidden
                        // and the flag released after every onComplete.
                        showHideProgressBar(false);

                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> response = null;
                        try {
                            // Uses lastHref as set just before the worker was started.
                            response = api.getNextHref(lastHref).execute();
                        } catch (Exception e) {
                            lastHref = oldHrefPom;
                            thereIsRequestInBackgraund = false;
                        }
                        return response;

                    }
                });
            } else {
                // Same page as the last request, so only the flag is released.
                thereIsRequestInBackgraund = false;
            }
        }
    }

}
