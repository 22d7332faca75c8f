/*
 * Shows the current user's featured skill paths in a list, with a sort dropdown, swipe-to-refresh
 * and page-by-page loading. The list data lives on the hosting MainActivity in skillsModelFeatured
 * and allFeatureditems, filled through setFeaturedItems, and finalItem here points at that shared
 * model so item clicks can look up the tapped entry. onCreateView reuses the activity's cached
 * model when there is one and otherwise fetches the first page; refreshRecyclerView and putFilter
 * reload from scratch, and loadMore follows page.nextHref to add the next page. Each request runs
 * through BackgroundWorker, whose handlers update the views, and every path casts getActivity() to
 * MainActivity, so the fragment must be attached to one.
 */
package solderel.topya.player.skills;

import android.content.Intent;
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

import solderel.topya.MainActivity;
import solderel.topya.Model.PathSkillsItem;
import solderel.topya.Model.PathSkillsModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.managers.PreferencesManager;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.utils.BackgroundWorker;

/**
 * loadMore is the LoadMoreItemsInTheList callback, and onCreateView hands this fragment to
 * SkillsAdapter1 as its second constructor argument.
 */
public class SkillsFragment1 extends Fragment implements LoadMoreItemsInTheList {
    /**
     * Holds whichever fragment newInstance created last; each call replaces it, and getInstance
     * returns null until newInstance has run once.
     */
    private static SkillsFragment1 instance;
    /**
     * Key under which newInstance stores the position argument; nothing in this class reads it
     * back.
     */
    private static final String ARG_POSITION = "position";
    /**
     * The bottom spinner of this fragment's own view.
     * showHideProgressBar catches the failure if no view has been inflated yet.
     */
    private ProgressBar progressBar;

    private RecyclerView mRecyclerView;
    private SkillsAdapter1 mAdapter;
    private RestApi api;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * After each load this is the same object as MainActivity.skillsModelFeatured; item clicks
     * index into its items by adapter position.
     */
    private PathSkillsModel finalItem;
    private TextView mNoSkillsText;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Used as a read-only sort selector; found in onCreateView and wired in onResume, which relies
     * on onCreateView having run first.
     */
    AutoCompleteTextView filterTxt;
    /**
     * Next-page href that loadMore last requested; null before any paging, reset to "" by a
     * refresh or sort so the new first page's nextHref is accepted.
     */
    public String lastHref;
    /**
     * Lets only one loadMore request run at a time; set before starting and cleared on completion,
     * on error, or when the page was already requested.
     */
    private boolean thereIsRequestInBackgraund=false;

    public static SkillsFragment1 newInstance(int position) {
        instance = new SkillsFragment1();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        instance.setArguments(b);

        return instance;
    }

    public static SkillsFragment1 getInstance() {

        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; setAdapter and the set...Listener calls replace the earlier ones,
        // so listeners do not pile up.
        setFilterAutocompleteTextView();
    }

    private void setFilterAutocompleteTextView() {
        // Without focus the field never opens the keyboard; a tap instead runs the click listener,
        // which shows the whole list via showDropDown.
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);
        final String[] filterItems = new String[]{"A-Z","Z-A"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTxt.showDropDown();
            }
        });
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen index maps to a sort order: 0 ("A-Z") sends OrderBy=Name and 1
                // ("Z-A") sends OrderBy=-Name, with any other index falling back to ascending. The
                // relative href goes to putFilter, which fetches it through getNextHref.
                switch (i){
                    case 0:putFilter("v2/Users/" +  PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Paths/Featured?OrderBy=Name");
                            break;
                    case 1:putFilter("v2/Users/" +  PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Paths/Featured?OrderBy=-Name");
                            break;
                    default: putFilter("v2/Users/" +  PreferencesManager.getInstance(getActivity()).getUser().getUserId() + "/Player/Paths/Featured?OrderBy=Name");
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, since the fragment manager attaches the returned view to the
        // container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        final ProgressBar mProgressBar= (ProgressBar)rootView.findViewById(R.id.progressBar);
        progressBar=(ProgressBar)rootView.findViewById(R.id.progressBarBottom);
        filterTxt=(AutoCompleteTextView)rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.VISIBLE);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        PathSkillsModel data = new PathSkillsModel();
        mAdapter = new SkillsAdapter1(getActivity(),this,true);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent i = new Intent(getActivity(), SkillsInfoActivity.class);
                PathSkillsItem selectedPlayer = new PathSkillsItem();
                try{
                    // If finalItem is still null because the first load has not finished, or the
                    // position is out of range, the exception is caught, selectedPlayer stays a
                    // new empty PathSkillsItem and no EXTRA_SKILL extra is added.
                    selectedPlayer = finalItem.items.get(position);
                    i.putExtra("EXTRA_SKILL", selectedPlayer);
                }catch (Exception e){
                    e.printStackTrace();
                }
                i.putExtra("info",1);

                try{
                    // Items whose availability equals "RequiresPurchase", ignoring case, open the
                    // store with their path href instead of the info screen. If availability is
                    // null the call throws and is caught, so neither screen opens.
                    if(!(selectedPlayer.availability.equalsIgnoreCase("RequiresPurchase"))){
                        getActivity().startActivity(i);
                    }else{
                        Intent i1 = new Intent(getActivity(), ParentStoreActivity.class);
                        i1.putExtra("PathHref",selectedPlayer.path.href+"");
                        startActivity(i1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // A model already held by MainActivity is shown without a network call, for example when
        // this fragment's view is created again. Its items are replaced by allFeatureditems, the
        // list that loadMore later hands to the adapter.
        if(((MainActivity)getActivity()).skillsModelFeatured!=null){
            PathSkillsModel item = ((MainActivity)getActivity()).skillsModelFeatured;
            item.items = ((MainActivity)getActivity()).allFeatureditems;
            finalItem = item;
            if(item.items.size() == 0){
                mNoSkillsText.setVisibility(View.VISIBLE);
            }else{
                mNoSkillsText.setVisibility(View.GONE);
            }

            mAdapter.setItems(item);
            mProgressBar.setVisibility(View.GONE);
            // api is created in both branches because loadMore uses it without creating its own.
            api = new RestApi(getActivity());
        }else{
            // With nothing cached, the centre spinner stays up until the first page arrives or the
            // request fails.
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {

                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public void onError(Exception ex) {
                            try {
                                ex.printStackTrace();
                                // The try keeps a late error from throwing if the fragment has
                                // been detached and getActivity() returns null.
                                Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                // backgroundTask returns the Retrofit Response. Its body is stored
                                // in MainActivity first and read back from skillsModelFeatured, so
                                // finalItem and the activity share one object.
                                Response<PathSkillsModel> res = ((Response<PathSkillsModel>) result);

                                ((MainActivity) getActivity()).setFeaturedItems((res.body()));

                                finalItem = ((MainActivity) getActivity()).skillsModelFeatured;

                                // A null model, for example from an empty response body, is
                                // treated the same as an empty list.
                                if(finalItem == null || finalItem.items.size() == 0){
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                }else{
                                    mNoSkillsText.setVisibility(View.GONE);
                                }

                                mAdapter.setItems((finalItem));
                                mProgressBar.setVisibility(View.GONE);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // Runs off the UI thread, and execute() is Retrofit's blocking call,
                            // returning the Response that onComplete receives.
                            return api.getPlayerPathYourSkillsFeatured(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
                        }
                    });
                }
            });
        }


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshRecyclerView();
                    }
                });

        return rootView;
    }
    /**
     * Reloads the first page for the swipe gesture. On success the activity's model and item list
     * are cleared before the new page is stored, so pages added by loadMore are dropped, and
     * lastHref is reset so paging starts again.
     */
    public void refreshRecyclerView() {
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
                            Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            ((MainActivity)getActivity()).skillsModelFeatured = new PathSkillsModel();
                            ((MainActivity)getActivity()).allFeatureditems = new ArrayList<PathSkillsItem>();
                            lastHref = "";
                            Response<PathSkillsModel> res = ((Response<PathSkillsModel>) result);
                            ((MainActivity) getActivity()).setFeaturedItems((res.body()));
                            finalItem = ((MainActivity) getActivity()).skillsModelFeatured;
                            if(finalItem == null || finalItem.items.size() == 0){
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }else{
                                mNoSkillsText.setVisibility(View.GONE);
                            }
                            mAdapter.setItems((finalItem));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Outside the try, so the refresh indicator stops even when parsing or
                        // view updates throw.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getPlayerPathYourSkillsFeatured(PreferencesManager.getInstance(getActivity()).getUser().getUserId()).execute();
                    }
                });
            }
        });
    }

    /**
     * Loads a sorted first page from a relative href. Only the item list and lastHref are reset
     * before storing; skillsModelFeatured is replaced through setFeaturedItems rather than cleared
     * first.
     */
    public void putFilter(final String href){
        api = new RestApi(getActivity());
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                // Unlike the other loads, this passes a message to BackgroundWorker, here "Loading
                // Filter..".
                BackgroundWorker.run(getActivity(), "Loading Filter..", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {


                        try {
                            // getNextHref yields an untyped body, so it is serialized back to JSON
                            // and parsed as PathSkillsModel before being stored.
                            Response<Object> res = ((Response<Object>) result);
                            lastHref = "";
                            ((MainActivity) getActivity()).allFeatureditems = new ArrayList<PathSkillsItem>();
                            ((MainActivity) getActivity()).setFeaturedItems(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                            finalItem = ((MainActivity) getActivity()).skillsModelFeatured;
                            if (finalItem == null || finalItem.items.size() == 0) {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            } else {
                                mNoSkillsText.setVisibility(View.GONE);
                            }

                            mAdapter.setItems((finalItem));
                        } catch (Exception e) {
                            // Parsing or view failures are reported through the same toast as
                            // network errors.
                            onError(e);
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
     * true shows the bottom spinner and false hides it; an exception from a missing view is only
     * logged.
     */
    public void showHideProgressBar(boolean ShowHide) {
        try {
            if (ShowHide == true) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil) {
        if (thereIsRequestInBackgraund == false) {
            thereIsRequestInBackgraund = true;
            // A null lastHref, before any paging, skips the comparison so the first page request
            // always starts.
            if (lastHref!=null && lastHref.equalsIgnoreCase(((MainActivity)getActivity()).skillsModelFeatured.page.nextHref)) {
                thereIsRequestInBackgraund = false;
            }else {
                // The previous href is kept so every failure path can restore it, letting a later
                // call retry the same page.
                String oldHrefPom =lastHref;
                lastHref = ((MainActivity) getActivity()).skillsModelFeatured.page.nextHref;
                Log.d("lastHref", ".." + lastHref);
                showHideProgressBar(true);
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(Exception ex) {
                        thereIsRequestInBackgraund=false;
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                            showHideProgressBar(false);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        if (result != null) {
                            try {
                                Response<Object> res = ((Response<Object>) result);
                                // On 200 the page is stored through setFeaturedItems, and the
                                // adapter is given the whole allFeatureditems list, not just the
                                // new page.
                                if (res.code() == 200) {
                                    ((MainActivity) getActivity()).setFeaturedItems(new Gson().fromJson(new Gson().toJson(res.body()), PathSkillsModel.class));
                                    ((SkillsAdapter1)mRecyclerView.getAdapter()).changeItems(((MainActivity) getActivity()).allFeatureditems);
                                }else{
                                    // Restoring lastHref means the page is not treated as loaded,
                                    // so the next scroll asks for it again.
                                    lastHref=oldHrefPom;
                                    // The error body is read as JSON and its "message" field is
                                    // shown when present; a body that is not JSON throws, which is
                                    // caught and only logged.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if (obj.has("message")) {
                                        Toast.makeText(getActivity(),obj.getString("message") + "",Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(getActivity(),"An error has occurred.",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every outcome, including a null result, so the spinner always
                        // hides and the next loadMore can start.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund = false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {

                        // A failing request is caught here rather than reaching onError: lastHref
                        // is rolled back, null is returned, and onComplete skips parsing but still
                        // clears the spinner and the flag.
                        Response<Object> response = null;
                        try {

                            response = api.getNextHref(lastHref).execute();
                        } catch (Exception e) {
                            thereIsRequestInBackgraund = false;
                            lastHref = oldHrefPom;
                        }
                        return response;


                    }
                });
            }
        }
    }
}
