/*
 * Shows a child's highlight skills as a paged, sortable list inside a CoachInfoActivity. That
 * activity holds the shared state: the current kid, the last parsed HighLightsSkils response, and
 * the allhighLightsSkilsitems list that every adapter here is built from. The first view reuses
 * that cached data or fetches the first page, and pull-to-refresh and the filter drop-down each
 * refetch, start the activity's list over, clear lastSkilsHref and rebuild the adapter.
 * HighlightsAdapter1 is handed this fragment as its LoadMoreItemsInTheList, and loadMore uses it
 * to fetch the page named by the stored response's nextHref and hand the activity's list back
 * through changeItems. Requests run through BackgroundWorker, with UI work in its onComplete and
 * onError callbacks, and all but loadMore are first wrapped in RestApi.checkInternet.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.HighLightsSkils;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.data.HighLightsSkilsData;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.player.highlights.HighlightsAdapter1;
import solderel.topya.utils.BackgroundWorker;

public class CoachInfoFragmentThree extends Fragment implements LoadMoreItemsInTheList {
    /**
     * Bundle key under which newInstance stores the position and onCreate reads it back.
     */
    private static final String ARG_POSITION = "position";
    private RecyclerView mRecyclerView;
    private RestApi api;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AutoCompleteTextView filterTxt;
    private ProgressBar progressBar;
    /**
     * Href of the page loadMore last requested. It is compared with the current nextHref so the
     * same page is not requested twice, reset to null whenever the list is rebuilt from a first
     * page, and put back to its previous value when a page request comes back with an error status
     * or no response.
     */
    public String lastSkilsHref;
    private RecyclerView.LayoutManager mLayoutManager;
    private HighlightsAdapter1 mAdapter;
    /**
     * True while a loadMore request is in flight. It is set before the request and cleared in
     * onComplete or onError, so overlapping scroll callbacks start only one request.
     */
    private boolean thereIsRequestInBackgraund = false;
    private int position;

    /**
     * The framework recreates fragments through the no-argument constructor, so the position
     * travels in the arguments bundle instead of a constructor parameter.
     */
    public static CoachInfoFragmentThree newInstance(int position) {
        CoachInfoFragmentThree f = new CoachInfoFragmentThree();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * The filter is set up on every resume rather than once, and relies on filterTxt having been
     * assigned by onCreateView, which always runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFilterAutocompleteTextView();
    }

    private void setFilterAutocompleteTextView() {
        filterTxt.setVisibility(View.VISIBLE);
        // Made non-focusable so a tap does not open the keyboard for typing; the click listener
        // below opens the fixed list of choices instead.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        String[] filterItems = {"ALL", "Newest", "Oldest"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (getActivity(),android.R.layout.simple_list_item_1,filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTxt.showDropDown();
            }
        });
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row picks the endpoint for the current kid's user id: 0 (ALL)
                    // sends no ordering parameter, 1 (Newest) adds OrderBy=-Date and 2 (Oldest)
                    // adds OrderBy=Date. This position parameter is the row index and shadows the
                    // fragment's position field.
                    String userId = ((CoachInfoActivity) getActivity()).currentKid.user.getUserId();
                switch (position) {
                    case 0:
                        putFilter("v2/Users/" + userId + "/Player/Highlights/Skills");
                        break;
                    case 1:
                        putFilter("v2/Users/" + userId + "/Player/Highlights/Skills?OrderBy=-Date");
                        break;
                    case 2:
                        putFilter("v2/Users/" + userId + "/Player/Highlights/Skills?OrderBy=Date");
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without that, getArguments() returns null and
        // this line throws.
        position = getArguments().getInt(ARG_POSITION);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_spinner_and_recycleview, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        // Local loader for the first load only, separate from the progressBar field, which is the
        // bottom indicator shown while paging.
        ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<HighLightsSkilsData> list = new ArrayList<HighLightsSkilsData>();

        // A non-null highLightsSkils on the activity means a response is already cached, so the
        // accumulated item list is reused and no request is sent.
        if (((CoachInfoActivity) getActivity()).highLightsSkils != null) {
            list = ((CoachInfoActivity) getActivity()).allhighLightsSkilsitems;
            mProgressBar.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // An anonymous class can only capture effectively final locals, and list may be
            // reassigned above, so the callback gets this final copy.
            final ArrayList<HighLightsSkilsData> initialList = list;
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getPlayerHighLights(((CoachInfoActivity) getActivity()).currentKid.user.getUserId()).execute();
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                Response<HighLightsSkils> res = (Response<HighLightsSkils>) result;
                                ((CoachInfoActivity) getActivity()).setHighLightsSkils(res.body());
                                ArrayList<HighLightsSkilsData> finalList = initialList;
                                // If the activity still has no highLightsSkils after storing the
                                // body, the adapter is built over the empty initial list instead.
                                if (((CoachInfoActivity) getActivity()).highLightsSkils != null)
                                    finalList = ((CoachInfoActivity) getActivity()).allhighLightsSkilsitems;

                                mAdapter = new HighlightsAdapter1(getActivity(), CoachInfoFragmentThree.this, finalList);
                                mRecyclerView.setAdapter(mAdapter);
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception ex) {
                            }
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
        // Runs in both branches: either over the cached items, or over an empty list that the
        // fetch callback replaces with a new adapter once its response arrives.
        mAdapter = new HighlightsAdapter1(getActivity(), this, list);
        mRecyclerView.setAdapter(mAdapter);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() { refreshRecyclerView();  }
            }
        );
        return rootView;
    }

    /**
     * Re-fetches the first page for the current kid and rebuilds the adapter from the activity's
     * list, so pages added by loadMore before the refresh are no longer shown.
     */
    private void refreshRecyclerView() {
        // api is only created when the data was not cached in the activity
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerHighLights(((CoachInfoActivity) getActivity()).currentKid.user.getUserId()).execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<HighLightsSkils> res = (Response<HighLightsSkils>) result;
                            ((CoachInfoActivity)getActivity()).allhighLightsSkilsitems = new ArrayList<HighLightsSkilsData>();
                            // loadMore skips any request whose href equals lastSkilsHref, so this
                            // is cleared. Otherwise the fresh first page could name the same next
                            // href requested before the refresh, and that page would never load
                            // again.
                            lastSkilsHref = null;
                            ((CoachInfoActivity) getActivity()).setHighLightsSkils(res.body());
                            ArrayList<HighLightsSkilsData> finalList = new ArrayList<HighLightsSkilsData>();

                            if (((CoachInfoActivity) getActivity()).highLightsSkils != null)
                                finalList = ((CoachInfoActivity) getActivity()).allhighLightsSkilsitems;

                            mAdapter = new HighlightsAdapter1(getActivity(), CoachInfoFragmentThree.this, finalList);
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception ex) {
                        }
                        // Outside the try, so the swipe spinner stops even when handling the
                        // response throws.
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
     * progressBar is null until onCreateView runs, so an early call would throw
     * NullPointerException; the exception is caught and only logged.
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
     * Loads the list from a caller-supplied href, as the filter rows do, and resets items and
     * paging state the same way a refresh does. A new RestApi is created on each call.
     */
    public void putFilter(final String href) {
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            ((CoachInfoActivity)getActivity()).allhighLightsSkilsitems = new ArrayList<HighLightsSkilsData>();
                            lastSkilsHref = null;
                            ((CoachInfoActivity) getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
                            ArrayList<HighLightsSkilsData> finalList = new ArrayList<HighLightsSkilsData>();

                            if (((CoachInfoActivity) getActivity()).highLightsSkils != null)
                                finalList = ((CoachInfoActivity) getActivity()).allhighLightsSkilsitems;
                            mAdapter = new HighlightsAdapter1(getActivity(), CoachInfoFragmentThree.this, finalList);
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception ex) {
                        }
                    }

                    // A failed filter load shows no message and leaves the current adapter and
                    // list untouched.
                    @Override
                    public void onError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            Log.d("comp", "err");
                        } catch (Exception ex2) {
                        }

                    }
                });
            }
        });
    }

    @Override
    public void loadMore(String loadedUntil) {
        // Only one page request runs at a time; calls made while one is pending return at once.
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;
            // When the stored nextHref equals the href already requested (ignoring case), that
            // page has already been asked for, so the busy flag is released and nothing is sent.
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(((CoachInfoActivity) getActivity()).highLightsSkils.page.nextHref)) {
                thereIsRequestInBackgraund = false;
            } else {
                // Kept so an error status or a missing response can restore it, letting the next
                // scroll retry the same page.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = ((CoachInfoActivity) getActivity()).highLightsSkils.page.nextHref;
                if (api == null) {
                    api = new RestApi(getActivity());
                }

                showHideProgressBar(true);
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public Object backgroundTask() throws Exception {
                        // Exceptions from the call are caught here and reach onComplete as a null
                        // result instead of being thrown out of backgroundTask.
                        Response<Object> response = null;
                        try {
                           response = api.getNextHref(lastSkilsHref)
                                   .execute();
                           } catch (Exception e) {
                        }
                        return response;
                    }
                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            try {
                                Response<Object> res = null;
                                res = (Response<Object>) result;
                                // On HTTP 200 the new page's response replaces the activity's
                                // stored one, and the existing adapter is given the activity's
                                // item list through changeItems instead of being recreated.
                                if (res.code() == 200) {
                                    ((CoachInfoActivity) getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
                                    ((HighlightsAdapter1) mRecyclerView.getAdapter()).changeItems(((CoachInfoActivity) getActivity()).allhighLightsSkilsitems);
                                } else {
                                    // Any other status restores the previous href and shows the
                                    // message field from the JSON error body when it has one, or a
                                    // generic text otherwise.
                                    lastSkilsHref = oldHrefPom;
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
                            lastSkilsHref = oldHrefPom;
                        }
                        // Reached after success, an error status, a null result or an exception
                        // caught above, so paging can resume and the bottom loader hides in every
                        // one of those cases.
                        thereIsRequestInBackgraund = false;
                        showHideProgressBar(false);
                    }

                    @Override
                    public void onError(Exception ex) {
                        // The busy flag is cleared before anything that might throw, so a later
                        // scroll can start a new request.
                        thereIsRequestInBackgraund = false;
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception ex2) {
                        }
                    }
                });
            }
        }
    }
}
