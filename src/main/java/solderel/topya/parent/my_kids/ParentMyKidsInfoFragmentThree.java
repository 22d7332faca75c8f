/*
 * Shows one kid's highlights in a RecyclerView, backed by the item list and page data that the
 * hosting ParentMyKidsInfoActivity keeps in highLightsSkils and allhighLightsSkilsitems. If the
 * activity already holds highlights, the view reuses them. Otherwise onCreateView fetches the
 * kid's first highlights page in the background, hands the parsed response to the activity through
 * setHighLightsSkils, and rebuilds the adapter. Picking a filter, pulling to refresh and loadMore
 * paging each send an href through RestApi.getNextHref, then read the activity's list again.
 * lastSkilsHref and thereIsRequestInBackgraund stop paging from sending the same page twice.
 */
package solderel.topya.parent.my_kids;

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

/**
 * Every HighlightsAdapter1 built here gets this fragment, typed as this LoadMoreItemsInTheList
 * implementation, so it can ask for the next page.
 */
public class ParentMyKidsInfoFragmentThree extends Fragment implements LoadMoreItemsInTheList {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar progressBar;
    private HighlightsAdapter1 mAdapter;
    private RestApi api;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a loadMore request is running. It is cleared on error, on completion, and when
     * the next href matches the one already requested.
     */
    private  boolean thereIsRequestInBackgraund=false;
    AutoCompleteTextView filterTxt;
    /**
     * Href of the page that loadMore last requested. It is reset to null whenever a fresh first
     * page is shown, so the next loadMore is not taken as a repeat. It is restored to the previous
     * value when a page request fails, so the same page can be tried again.
     */
    public String lastSkilsHref;

    /**
     * Key under which newInstance stores the tab position in the fragment arguments.
     */
    private static final String ARG_POSITION = "position";
    private int position;

    /**
     * Puts the position in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back.
     */
    public static ParentMyKidsInfoFragmentThree newInstance(int position) {
        ParentMyKidsInfoFragmentThree f = new ParentMyKidsInfoFragmentThree();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * The filter dropdown is rebuilt on every resume, so path filters from the activity's latest
     * highLightsSkils show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFilterAutocompleteTextView();
    }

    /**
     * Builds two parallel lists, labels and hrefs, in the same order: four fixed entries, then one
     * per non-null path item from the activity's filters. For example, with two path items there
     * are six entries, and choosing index 4 requests the first path's Filter.PathHref href.
     */
    private void setFilterAutocompleteTextView() {
        filterTxt.setVisibility(View.VISIBLE);
        // With focus turned off, a tap opens the dropdown through the click listener below instead
        // of bringing up the keyboard.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        ArrayList<String> filterItems = new ArrayList<String>();
        final ArrayList<String> filterItemsValue = new ArrayList<String>();
        // Needs the host to be a ParentMyKidsInfoActivity with currentKid set; any other host
        // makes the cast throw.
        String userId = ((ParentMyKidsInfoActivity)getActivity()).currentKid.getHrefId();
        filterItems.add("All");
        filterItems.add("Freestyle");
        filterItems.add("Newest");
        filterItems.add("Oldest");
        filterItemsValue.add("v2/Users/"+userId+"/Player/Highlights/");
        filterItemsValue.add("v2/Users/"+userId+"/Player/Highlights/?Filter.Challenge=true");
        filterItemsValue.add("v2/Users/"+userId+"/Player/Highlights/?OrderBy=-Date");
        filterItemsValue.add("v2/Users/"+userId+"/Player/Highlights/?OrderBy=Date");
        // If any part of the nested filters chain is missing, the exception is printed and the
        // dropdown keeps the entries added so far.
        try {
            if(((ParentMyKidsInfoActivity)getActivity()).highLightsSkils!=null){
                ArrayList<HighLightsSkils.PathItemClass> items = ((ParentMyKidsInfoActivity)getActivity()).highLightsSkils.filters.values.path;
                for(int i=0;i<items.size();i++){
                    // Null path items are skipped for both lists together, so label and href
                    // indices stay aligned.
                    if(items.get(i)!=null){
                        filterItems.add(items.get(i).value);
                        filterItemsValue.add("v2/Users/"+userId+"/Player/Highlights?Filter.PathHref="+items.get(i).key);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });
        // The clicked position arg2 indexes filterItemsValue, because both lists were filled in
        // the same order.
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                //when user select value from autocomplete textview details will call api
                try{
                    // Any exception from the lookup or the request setup is swallowed, so a bad
                    // selection does nothing.
                    putFilter(filterItemsValue.get(arg2));
                }catch (Exception e){}
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was made by newInstance; without arguments getArguments returns
        // null and this line throws.
        position = getArguments().getInt(ARG_POSITION);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the activity already holds highlights, its list is shown and the top spinner is
        // hidden; otherwise the spinner shows while the first page is fetched.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.global_spinner_and_recycleview, container, false);
        filterTxt = (AutoCompleteTextView)rootView.findViewById(R.id.filterTxt);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Top spinner, used only for the first load; the progressBar field holds the bottom
        // spinner used while paging.
        ProgressBar mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBarBottom);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        ArrayList<HighLightsSkilsData> list = new ArrayList<>();
        if(((ParentMyKidsInfoActivity)getActivity()).highLightsSkils!=null)
        {
            // The adapter gets the activity's own list object, not a copy, so this fragment and
            // the activity share the same items.
            list=((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems;
            mProgressBar.setVisibility(View.GONE);
        }else {
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // Captures the empty list so onComplete has a fallback if parsing leaves
            // highLightsSkils null.
            final ArrayList<HighLightsSkilsData> finalList = list;
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            mProgressBar.setVisibility(View.GONE);
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(),"Something went wrong HighLights..",Toast.LENGTH_LONG).show();
                                Log.d("comp","err");
                            } catch (Exception ex) {
                            }

                        }


                        @Override
                        public void onComplete(Object result) {
                            try {
                                // Assumes backgroundTask returned a Retrofit Response. The body is
                                // turned back into JSON with Gson and parsed again, which converts
                                // the generic Object body into the typed HighLightsSkils model.
                                Response<Object> res = (Response<Object>) result;
                                ((ParentMyKidsInfoActivity)getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
                                ArrayList<HighLightsSkilsData> finalList2=finalList;
                                if (((ParentMyKidsInfoActivity)getActivity()).highLightsSkils!=null){
                                    finalList2 = ((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems;
                                }
                                // A fresh first page is shown, so the paging guard is cleared; the
                                // next loadMore will request the new nextHref.
                                lastSkilsHref=null;
                                mAdapter = new HighlightsAdapter1(getActivity(),ParentMyKidsInfoFragmentThree.this, finalList2);
                                mRecyclerView.setAdapter(mAdapter);
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                mProgressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(),"Something went wrong HighLights..",Toast.LENGTH_LONG).show();
                            }

                            // Runs after success and after failure, because the path filters come
                            // from the data just fetched.
                            setFilterAutocompleteTextView();

                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // Requests the unfiltered highlights href for the current kid;
                            // Retrofit's execute runs the call in step, inside the background
                            // task.
                            return api.getNextHref("v2/Users/"+((ParentMyKidsInfoActivity)getActivity()).currentKid.getHrefId()+"/Player/Highlights/").execute();
                        }
                    });
                }
            });

        }
        // An adapter is set at once, with an empty list while the fetch is still running;
        // onComplete replaces it.
        mAdapter = new HighlightsAdapter1(getActivity(),this, list);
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
     * href is a relative path taken from the filter list. On success the activity's item list is
     * cleared before the new response is stored, so only filtered results are shown. Errors are
     * only logged, with no toast.
     */
    public void putFilter(final String href){
        api=new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        try {
                            e.printStackTrace();
                            Log.d("comp","err");
                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            ((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems=new ArrayList<HighLightsSkilsData>();
                            ((ParentMyKidsInfoActivity)getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
                            // Falls back to an empty list if parsing left highLightsSkils null.
                            ArrayList<HighLightsSkilsData> finalList2=new ArrayList<HighLightsSkilsData>();
                            if (((ParentMyKidsInfoActivity)getActivity()).highLightsSkils!=null){
                                finalList2 = ((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems;
                            }
                            // A new result set is showing, so paging starts again from its own
                            // nextHref.
                            lastSkilsHref=null;
                            mAdapter = new HighlightsAdapter1(getActivity(),ParentMyKidsInfoFragmentThree.this, finalList2);
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref(href).execute();
                    }
                });
            }

        });
    }
    /**
     * Reloads the kid's unfiltered highlights in the same way as the first load, but always clears
     * the activity's item list first. It stops the swipe indicator on both success and error.
     */
    private void refreshRecyclerView() {
        // the api is only created in onCreateView when no data was loaded yet
        if (api == null) {
            api = new RestApi(getActivity());
        }
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Something went wrong HighLights..",Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            ((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems=new ArrayList<HighLightsSkilsData>();
                            ((ParentMyKidsInfoActivity)getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
                            ArrayList<HighLightsSkilsData> finalList2=new ArrayList<HighLightsSkilsData>();
                            if (((ParentMyKidsInfoActivity)getActivity()).highLightsSkils!=null){
                                finalList2 = ((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems;
                            }
                            lastSkilsHref=null;
                            mAdapter = new HighlightsAdapter1(getActivity(),ParentMyKidsInfoFragmentThree.this, finalList2);
                            mRecyclerView.setAdapter(mAdapter);
                        } catch (Exception e) {
                        }
                        // Rebuilt after every refresh, since the path filters may have changed.
                        setFilterAutocompleteTextView();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getNextHref("v2/Users/"+((ParentMyKidsInfoActivity)getActivity()).currentKid.getHrefId()+"/Player/Highlights/").execute();
                    }
                });
            }
        });

    }
    /**
     * Toggles the bottom paging spinner. The catch also covers a call made before onCreateView has
     * set progressBar.
     */
    public void showHideProgressBar(boolean show){
        try{
            if(show){
                progressBar.setVisibility(View.VISIBLE);
            }else{
                progressBar.setVisibility(View.GONE);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void loadMore(String loadedUntil) {
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;

            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(((ParentMyKidsInfoActivity)getActivity()).highLightsSkils.page.nextHref)) {
                thereIsRequestInBackgraund = false;
            } else {
                // Previous href, saved so it can be restored when the request fails.
                final String oldHrefPom = lastSkilsHref;
                lastSkilsHref = ((ParentMyKidsInfoActivity)getActivity()).highLightsSkils.page.nextHref;
                showHideProgressBar(true);
                if (api == null) {
                    api = new RestApi(getActivity());
                }

                // Unlike the other requests, this one does not go through checkInternet.
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        thereIsRequestInBackgraund = false;
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Something went wrong..",Toast.LENGTH_LONG).show();
                            Log.d("comp","err");
                            showHideProgressBar(false);
                        } catch (Exception ex) {
                        }

                    }

                    @Override
                    public void onComplete(Object result) {

                        // result is null when backgroundTask caught an exception and returned
                        // nothing.
                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;
                                // On 200 the response is stored on the activity, and the adapter
                                // already on screen gets the activity's updated list through
                                // changeItems.
                                if (res.code() == 200) {

                                    ((ParentMyKidsInfoActivity)getActivity()).setHighLightsSkils(new Gson().fromJson(new Gson().toJson(res.body()), HighLightsSkils.class));
                                    ((HighlightsAdapter1) mRecyclerView.getAdapter()).changeItems(((ParentMyKidsInfoActivity)getActivity()).allhighLightsSkilsitems);

                                } else {
                                    lastSkilsHref = oldHrefPom;
                                    // Any other status rolls back lastSkilsHref and reads the
                                    // error body as JSON, showing its "message" field if there is
                                    // one.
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
                        // Runs on every outcome, so the guard and the bottom spinner are always
                        // reset once a request ends.
                        thereIsRequestInBackgraund=false;
                        showHideProgressBar(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Exceptions are caught here and null is returned, so failures reach
                        // onComplete's null branch, not onError.
                        Response<Object> response = null;
                        try {
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception e) {
                        }
                        return response;
                    }
                });
            }

        }
    }
}
