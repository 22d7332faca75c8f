/*
 * Shows a paged list of feed items in a RecyclerView inside FansActivity, whose myFeedItem and
 * allItems fields hold the list state that this fragment reads and rewrites. When the activity
 * already holds a feed, the view is built from it with no request; otherwise a first page is
 * fetched in the background and replaces the placeholder adapter. Swipe-to-refresh and the filter
 * dropdown each clear allItems, fetch a fresh page and install a new FansAdapter1. loadMore
 * follows the current page's nextHref and appends the results, using a busy flag and lastHref so
 * one page is not requested twice.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FeedItem;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * The fragment passes itself to each FansAdapter1 it creates and serves as the
 * LoadMoreItemsInTheList callback through loadMore.
 */
public class FansFragment1 extends Fragment implements LoadMoreItemsInTheList {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FansAdapter1 mAdapter;

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_POSITION = "position";
    private TextView mNoSkillsText;
    private ProgressBar mProgressBar;
    private RestApi api;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Dialog dialogCreate;
    private int position;
    /**
     * Bottom bar shown only while loadMore runs, separate from mProgressBar, which covers the
     * first load in onCreateView.
     */
    private ProgressBar progressBar;
    AutoCompleteTextView filterTxt;
    /**
     * True while a loadMore request is in flight; every completion and error path of loadMore sets
     * it back to false.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Href of the page last requested by loadMore; refresh and filter set it to null so the new
     * feed's first nextHref is not mistaken for a repeat.
     */
    public String lastHref;

    /**
     * Storing the position in the argument bundle lets it be read again in onCreate when the
     * system recreates the fragment.
     */
    public static FansFragment1 newInstance(int position) {
        FansFragment1 f = new FansFragment1();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; a fragment built without them has no bundle
        // here.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs filterTxt, which onCreateView assigns, and the fragment lifecycle runs
        // onCreateView before onResume.
        setFilterAutocompleteTextView();
    }

    private void setFilterAutocompleteTextView() {
        filterTxt.setVisibility(View.VISIBLE);
        // Turning off focus keeps the keyboard from opening on tap, so a click only opens the
        // dropdown set up below.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        String[] filterItems = new String[]{"All", "Newest", "Oldest", "Freestyle", "Skills"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),android.R.layout.simple_list_item_1, filterItems);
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
                // The index follows the order of filterItems: tapping "Oldest" (index 2) requests
                // OrderBy=Date, and "Freestyle" (index 3) maps to ItemType=Challenge. This
                // parameter shadows the fragment's position field.
                switch (position){
                    case 0:
                        putFilter("v2/Feeds/Fan/Of");
                        break;
                    case 1:
                        putFilter("v2/Feeds/Fan/Of?OrderBy=-Date");
                        break;
                    case 2:
                        putFilter("v2/Feeds/Fan/Of?OrderBy=Date");
                        break;
                    case 3:
                        putFilter("v2/Feeds/Fan/Of?Filter.ItemType=Challenge");
                        break;
                    case 4:
                        putFilter("v2/Feeds/Fan/Of?Filter.ItemType=Skill");
                        break;
                }
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fans_fragment1, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(getString(R.string.lbl_no_activity).toUpperCase());
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        EditText editSearchActivity = (EditText) rootView.findViewById(R.id.editSearchActivity);
        editSearchActivity.setVisibility(View.GONE);
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        // When the activity has no feed yet, this empty FeedItem stays in place and backs a
        // placeholder adapter until the background fetch finishes.
        FeedItem item = new FeedItem();
        // Cached path: reuses the activity's feed without a request and sets the empty-state text
        // from its item count.
        if (((FansActivity) getActivity()).myFeedItem != null) {
            item = ((FansActivity) getActivity()).myFeedItem;
            api = new RestApi(getActivity());
            if (((FansActivity) getActivity()).myFeedItem.items.size() == 0) {
                mNoSkillsText.setVisibility(View.VISIBLE);
            }
            else
                mNoSkillsText.setVisibility(View.GONE);

            mProgressBar.setVisibility(View.GONE);
        }
        else{
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // The first-page fetch is wrapped in the runnable handed to checkInternet; its result
            // replaces the placeholder adapter created further down.
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception ex) {
                            mProgressBar.setVisibility(View.GONE);
                            try {
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                            } catch (Exception e) {
                            }
                        }
                        @Override
                        public void onComplete(Object res1) {
                            try {
                                // The cast is unchecked; a ClassCastException or any other failure
                                // in this block is caught and dropped, leaving the placeholder
                                // adapter in place.
                                Response<FeedItem> res = (Response<FeedItem>) res1;
                                ((FansActivity) getActivity()).setMyFeedItems(res.body());
                                FeedItem finalItem = ((FansActivity) getActivity()).myFeedItem;
                                mProgressBar.setVisibility(View.GONE);
                                // The page's own items are replaced with the activity's allItems,
                                // so the adapter shows the activity's accumulated list rather than
                                // only this response body.
                                if (finalItem != null)
                                    finalItem.items = ((FansActivity) getActivity()).allItems;
                                if (finalItem == null || finalItem.items.size() == 0) {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                }
                                else
                                    mNoSkillsText.setVisibility(View.GONE);

                                // Replaces the placeholder adapter set at the end of onCreateView,
                                // because that code runs synchronously before this callback.
                                mAdapter = new FansAdapter1(getActivity(), FansFragment1.this, finalItem);
                                mRecyclerView.setAdapter(mAdapter);
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return  api.getFeedsOfFans().execute();
                        }
                    });
                }
            });
        }

        // Runs on both paths: on the cached path it swaps the cached feed's items for allItems,
        // and on the fetch path it fills the empty placeholder.
        item.items = ((FansActivity) getActivity()).allItems;
        mAdapter = new FansAdapter1(getActivity(), this, item);
        mRecyclerView.setAdapter(mAdapter);
        // The listener does nothing on click.
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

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
     * Reloads the first page; the spinner is stopped in both onError and onComplete, so a failed
     * refresh does not leave it spinning.
     */
    private void refreshRecyclerView(){
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onComplete(Object res1) {
                        try {
                            // allItems is emptied before setMyFeedItems so the refreshed page does
                            // not land after the old items.
                            Response<FeedItem> res = (Response<FeedItem>) res1;
                            ((FansActivity) getActivity()).allItems = new ArrayList<>();
                            ((FansActivity) getActivity()).setMyFeedItems(res.body());
                            FeedItem finalItem = ((FansActivity) getActivity()).myFeedItem;
                            finalItem.items = ((FansActivity) getActivity()).allItems;
                            if (finalItem == null || finalItem.items.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }
                            else
                                mNoSkillsText.setVisibility(View.GONE);

                            mAdapter = new FansAdapter1(getActivity(), FansFragment1.this, finalItem);
                            // Clearing lastHref lets loadMore request the new feed's first
                            // nextHref even if it equals the href last loaded for the old feed.
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {

                        }
                        // Placed after the try block so the spinner stops whether or not the
                        // result was applied.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return  api.getFeedsOfFans().execute();
                    }
                });
            }
        });
    }

    /**
     * The href is a relative path passed to getNextHref, such as the filter paths chosen in the
     * dropdown; the result replaces the list the same way a refresh does.
     */
    public void putFilter(final String href){
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                        }
                    }
                    @Override
                    public void onComplete(Object res1) {
                        try {
                            Response<Object> res = (Response<Object>) res1;
                            ((FansActivity) getActivity()).allItems = new ArrayList<>();
                            ((FansActivity) getActivity()).setMyFeedItems(new Gson().fromJson(new Gson().toJson(res.body()), FeedItem.class));
                            lastHref = null;
                            FeedItem finalItem = ((FansActivity) getActivity()).myFeedItem;
                            finalItem.items = ((FansActivity) getActivity()).allItems;
                            if (finalItem == null || finalItem.items.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }
                            else
                                mNoSkillsText.setVisibility(View.GONE);

                            mAdapter = new FansAdapter1(getActivity(), FansFragment1.this, finalItem);
                            lastHref = null;
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return  api.getNextHref(href).execute();
                    }
                });
            }
        });
    }

    /**
     * Exceptions from the bottom progress bar are logged instead of thrown, so hiding it
     * never breaks the load flow.
     */
    public void showHideProgressBar(final boolean show){
        // Any exception from setVisibility is logged and swallowed, so callers need no guard of
        // their own.
        try {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            }
            else {
                progressBar.setVisibility(View.GONE);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(final String loadedUntil) {

        // Returns at once while another page request is running, so rapid scroll callbacks start
        // only one request.
        if(thereIsRequestInBackgraund){
            return;
        }
        thereIsRequestInBackgraund = true;
        // if we have requested for the same href then don't make requests again
        if (lastHref != null && lastHref.equalsIgnoreCase(((FansActivity) getActivity()).myFeedItem.page.nextHref)) {
            thereIsRequestInBackgraund = false;
            return;
        }
        // The previous href is kept so that a failed or empty response can restore it and let the
        // same page be retried.
        final String oldHrefPom = lastHref;
        lastHref = ((FansActivity) getActivity()).myFeedItem.page.nextHref;
        // The adapter is recorded at request time; if refresh or filter installs a new adapter
        // before the reply arrives, sameFeed is false and the stale page is dropped rather than
        // appended to the new list.
        final RecyclerView.Adapter requestAdapter = mRecyclerView.getAdapter();
        showHideProgressBar(true);
        BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
            @Override
            public void onError(Exception ex) {
                thereIsRequestInBackgraund = false;
                try {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                    Log.d("comp", "err");
                    showHideProgressBar(false);
                } catch (Exception e) {
                }
            }
            @Override
            public void onComplete(Object res1) {
                boolean sameFeed = mRecyclerView.getAdapter() == requestAdapter;
                // A null result means backgroundTask caught an exception; lastHref is restored
                // only if the feed was not replaced meanwhile, since refresh or filter already
                // reset it.
                if(res1 == null){
                    if (sameFeed)
                        lastHref = oldHrefPom;
                } else if(sameFeed){
                    try{
                        Response<Object> res = (Response<Object>) res1;
                        if (res.code() == 200) {
                            ((FansActivity) getActivity()).setMyFeedItems(new Gson().fromJson(new Gson().toJson(res.body()), FeedItem.class));
                            ArrayList<FeedItem.FeedItemData> finalList2 = new ArrayList<>();
                            // If myFeedItem is null after parsing, the empty list is appended, so
                            // the adapter receives no items.
                            if (((FansActivity) getActivity()).myFeedItem != null)
                                finalList2 = ((FansActivity) getActivity()).myFeedItem.items;
                            ((FansAdapter1) mRecyclerView.getAdapter()).addItemsToAdapter(finalList2);
                        } else {
                            // On a non-200 reply the href is restored for a retry and the error
                            // body's "message" field, when present, is shown; otherwise a generic
                            // toast is shown.
                            lastHref = oldHrefPom;
                            JSONObject obj = new JSONObject(res.errorBody().string());
                            if (obj.has("message"))
                                Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Reached for null, stale, successful and failed replies alike, so the bottom bar
                // is hidden and the busy flag cleared in every case.
                showHideProgressBar(false);
                thereIsRequestInBackgraund = false;
            }

            @Override
            public Object backgroundTask() throws Exception {
                Response<Object> response = null;
                try{
                    // Reads lastHref when the task runs, which holds the nextHref assigned before
                    // BackgroundWorker.run unless a refresh or filter cleared it in between.
                    response = api.getNextHref(lastHref).execute();
                }catch (Exception ex){
                    // An exception returns null instead of reaching onError, so onComplete's null
                    // branch handles the failure.
                    thereIsRequestInBackgraund = false;
                }
                return response;
            }
        });
    }
}
