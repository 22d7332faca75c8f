/*
 * Shows the store's available products in a RecyclerView and lets the user reload, sort and page
 * through them. Each load runs on BackgroundWorker after api.checkInternet, then updates the list
 * on completion. The fetched ProductsAvailableModel is stored on the hosting ParentStoreActivity,
 * so a recreated view reuses it instead of fetching again, and loadMore reads its page.nextHref to
 * find the next page. Picking a sort option replaces the list through putFilter, while loadMore
 * appends pages, one request at a time. Buy clicks from the adapter are passed on to a
 * ProductBuyClickListener.
 */
package solderel.topya.parent.store;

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

import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.Model.ProductsAvailableModelClass;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.ProductBuyClickListener;
import solderel.topya.utils.BackgroundWorker;

/**
 * Serves as the adapter's load-more callback and its buy-click listener, and it must be hosted by
 * a ParentStoreActivity, since every load casts getActivity() to that type.
 */
public class ParentStoreFragmentTwo extends Fragment implements LoadMoreItemsInTheList, ProductBuyClickListener {

    private RestApi  api;
    private static final String ARG_POSITION = "position";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private ParentStoreAdapterTwo mAdapter;
    private ProgressBar mProgressBar;
    private TextView mNoSkillsText;
    /**
     * Holds the fragment most recently built by newInstance; it is null until the first call, and
     * each later call replaces it.
     */
    private static ParentStoreFragmentTwo instance;
    /**
     * Href of the page loadMore last requested; loadMore compares it with the model's nextHref to
     * avoid asking for the same page twice, and a refresh sets it back to null.
     */
    public String lastSkilsHref;
    /**
     * Set while a loadMore request is running, so further scroll events are ignored until it
     * finishes or fails.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Bottom progress bar used by showHideProgressBar for refreshes, filters and paging, separate
     * from mProgressBar, the spinner for the first load.
     */
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by all instances, and each newInstance call overwrites it.
     */
    private static ProductBuyClickListener productClick;


    /**
     * Puts the position into the arguments and records the new fragment and the listener in the
     * static fields before returning it.
     */
    public static ParentStoreFragmentTwo newInstance(int position, ProductBuyClickListener listner) {
        instance = new ParentStoreFragmentTwo();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        productClick = listner ;
        return instance;
    }

    public static ParentStoreFragmentTwo getInstance(){
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets up the sort dropdown, the list and pull-to-refresh, then fills the list from the
     * activity's cached model or, if there is none, from a fresh request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_spinner_and_recycleview, container, false);
        api = new RestApi(getActivity());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // With focus turned off the field cannot be typed into and acts as a plain dropdown that
        // opens on click.
        filterTxt = (AutoCompleteTextView) rootView.findViewById(R.id.filterTxt);
        filterTxt.setVisibility(View.VISIBLE);
        filterTxt.setFocusable(false);
        filterTxt.setFocusableInTouchMode(false);

        // The order of these labels must match the case indexes in onItemClick below, because the
        // clicked position picks the query.
        final String[] filterItems = new String[]{"All", "A-Z", "Z-A", "Price High-Low", "Price Low-High"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, filterItems);
        filterTxt.setAdapter(adapter);
        filterTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterTxt.showDropDown();
            }
        });
        filterTxt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 requests the unsorted list; in the sort parameter a leading minus gives
                // descending order, so index 3 ("Price High-Low") sends OrderBy=-Price.
                switch (i) {
                    case 0:
                        putFilter("v2/Products/Available?filter.featured=false");
                        break;
                    case 1:
                        putFilter("v2/Products/Available?filter.featured=false&OrderBy=Name");
                        break;
                    case 2:
                        putFilter("v2/Products/Available?filter.featured=false&OrderBy=-Name");
                        break;
                    case 3:
                        putFilter("v2/Products/Available?filter.featured=false&OrderBy=-Price");
                        break;
                    case 4:
                        putFilter("v2/Products/Available?filter.featured=false&OrderBy=Price");
                        break;
                }
            }
        });

        mNoSkillsText = (TextView) rootView.findViewById(R.id.txtNoSkills);
        mNoSkillsText.setText(R.string.lbl_no_items);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarBottom);

        // An empty model goes into the adapter before any data arrives, so the list has an adapter
        // at once.
        ProductsAvailableModel item = new ProductsAvailableModel();

        mAdapter = new ParentStoreAdapterTwo(getActivity(),this);
        mAdapter.addItems(item);
        mAdapter.setOnItemBuyClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // A model already held by the activity, for example after the view was recreated, is shown
        // directly and no request is made.
        if (((ParentStoreActivity) getActivity()).productsAvailableModel != null) {
            item = ((ParentStoreActivity) getActivity()).productsAvailableModel;
            mAdapter.addItems(item);
            mProgressBar.setVisibility(View.GONE);
        }else {
            mProgressBar.setVisibility(View.VISIBLE);

            api.checkInternet(new Runnable() {
                @Override
                public void run() {

                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public void onError(final Exception ex) {
                            try {
                                ex.printStackTrace();
                                Toast.makeText(getActivity(), ex.getMessage() + "", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                                mProgressBar.setVisibility(View.GONE);
                            } catch (Exception e) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                // putFilter sets loadonCreate to false, so if a sort option was
                                // chosen while this first request was in flight, its result is
                                // dropped and does not overwrite the sorted list.
                                if (loadonCreate) {
                                    Response<ProductsAvailableModel> res = (Response<ProductsAvailableModel>) result;
                                    ((ParentStoreActivity) getActivity()).productsAvailableModel = res.body();
                                    ProductsAvailableModel finalItem = ((ParentStoreActivity) getActivity()).productsAvailableModel;

                                    // A null body or an empty item list shows the "no items" text
                                    // instead of the list.
                                    if ((finalItem != null && finalItem.items.size() != 0)) {
                                        mNoSkillsText.setVisibility(View.GONE);
                                    } else {
                                        mNoSkillsText.setVisibility(View.VISIBLE);
                                    }
                                    mAdapter.addItems(finalItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even after a dropped or failed result, so the flag goes back to
                            // true once the first load ends.
                            loadonCreate = true;
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getproductsAvailable(false).execute();
                        }
                    });
                }
            });
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty message keeps the bottom progress bar hidden, since the swipe layout
                // shows its own indicator.
                refreshRecyclerView("");
            }
        });

return rootView;

    }


    /**
     * Reloads the same unsorted list as the first load and resets the paging state; a non-empty
     * message also shows the bottom progress bar while the request runs.
     */
    public void refreshRecyclerView(final String message) {

        if(!message.isEmpty()){
            showHideProgressBar(true);
        }
        
        api.checkInternet(new Runnable() {
            @Override
            public void run() {

                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                    @Override
                    public void onError(final Exception ex) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        if(!message.isEmpty()) {
                            showHideProgressBar(false);
                        }
                        try {
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), ex.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception e) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The cached model and the activity's list of all models are replaced
                            // before the new body is passed to setProductsAvailableModel, so no
                            // earlier pages carry over.
                            Response<ProductsAvailableModel> res = (Response<ProductsAvailableModel>) result;
                            ((ParentStoreActivity) getActivity()).productsAvailableModel = new ProductsAvailableModel();
                            ((ParentStoreActivity) getActivity()).allproductsAvailableModels = new ArrayList<>();
                            ((ParentStoreActivity) getActivity()).setProductsAvailableModel(res.body());
                            // Cleared so the next loadMore does not match the old href and can
                            // request the first following page again.
                            lastSkilsHref = null;

                            ProductsAvailableModel finalItem = ((ParentStoreActivity) getActivity()).productsAvailableModel;

                            if ((finalItem != null && finalItem.items.size() != 0)) {
                                mNoSkillsText.setVisibility(View.GONE);
                            } else {
                                mNoSkillsText.setVisibility(View.VISIBLE);
                            }
                            mAdapter.addItems(finalItem);
                            if(!message.isEmpty()) {
                                showHideProgressBar(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached whether or not handling the result threw, so the swipe indicator
                        // always stops; onError stops it too.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getproductsAvailable(false).execute();
                    }
                });
            }
        });
    }

    /**
     * Dropdown used to choose a sort order; its item clicks call putFilter.
     */
    private AutoCompleteTextView filterTxt;

    /**
     * Loads the list for the given relative path and replaces what the adapter shows; a null or
     * empty path does nothing.
     */
    public void putFilter(final String s) {

        if (s != null && !s.equalsIgnoreCase("")) {
            // Tells a first load that is still in flight to discard its result.
            loadonCreate = false;
            // The bottom bar is shown only while the first-load spinner is hidden, so the two are
            // never shown together.
            if (mProgressBar != null && mProgressBar.getVisibility() == View.GONE) {
                showHideProgressBar(true);
            }
            api = new RestApi(getActivity());
            api.checkInternet(new Runnable() {
                @Override
                public void run() {

                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {

                        @Override
                        public void onError(final Exception ex) {
                            showHideProgressBar(false);
                            try {
                                ex.printStackTrace();
                                Log.d("comp", "err");
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onComplete(Object result) {
                            showHideProgressBar(false);
                            try {
                                // getNextHref returns an untyped body, so it is written to JSON
                                // with Gson and read back as a ProductsAvailableModel.
                                Response<Object> res = (Response<Object>) result;
                                ((ParentStoreActivity) getActivity()).productsAvailableModel = new Gson().fromJson(new Gson().toJson(res.body()), ProductsAvailableModel.class);
                                ProductsAvailableModel finalItem = ((ParentStoreActivity) getActivity()).productsAvailableModel;

                                if ((finalItem != null && finalItem.items.size() != 0)) {
                                    mNoSkillsText.setVisibility(View.GONE);
                                } else {
                                    mNoSkillsText.setVisibility(View.VISIBLE);
                                }

                                mAdapter.addItems(finalItem);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            // The path from the dropdown is passed to the same call that loadMore
                            // uses for page hrefs.
                            return api.getNextHref(s).execute();
                        }
                    });
                }
            });
        }
    }

    /**
     * True unless putFilter has run since the first load last completed; read only by that load's
     * onComplete.
     */
    boolean loadonCreate = true;

    /**
     * Shows or hides the bottom progress bar; an exception, such as the bar not being found yet,
     * is printed rather than thrown.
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
     * Appends the page at the cached model's page.nextHref; the loadedUntil argument is not read.
     */
    @Override
    public void loadMore(String loadedUntil) {
        // Only one page request runs at a time; the flag is cleared in onError, at the end of
        // onComplete, and when the request throws in backgroundTask.
        if (thereIsRequestInBackgraund == false) {
            thereIsRequestInBackgraund = true;

            // the next page was already requested
            if (lastSkilsHref != null && lastSkilsHref.equalsIgnoreCase(((ParentStoreActivity) getActivity()).productsAvailableModel.page.nextHref)) {
                // For example, if lastSkilsHref is "p2" and the cached nextHref is still "p2",
                // that page was already fetched, so the call returns without a request.
                thereIsRequestInBackgraund = false;
                return;
            }

            // Keeps the previous href so it can be restored if this request fails and the same
            // page can be asked for again.
            final String oldHrefPom = lastSkilsHref;

            // Set before the request starts, so backgroundTask reads this href.
            lastSkilsHref = ((ParentStoreActivity) getActivity()).productsAvailableModel.page.nextHref;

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
                public void onComplete(Object result) {

                    // A null result means backgroundTask caught an exception and already restored
                    // the href and cleared the flag.
                    if (result != null) {
                        try {
                            Response<Object> res = (Response<Object>) result;
                            // On 200 the page becomes the activity's model through
                            // setProductsAvailableModel, and its items are appended with
                            // addItemsToAdapter instead of replacing the list.
                            if(res.code() == 200){
                                ((ParentStoreActivity) getActivity()).setProductsAvailableModel(new Gson().fromJson(new Gson().toJson(res.body()), ProductsAvailableModel.class));
                                ArrayList<ProductsAvailableModelClass> finalList2 = new ArrayList<>();
                                if (((ParentStoreActivity) getActivity()).productsAvailableModel != null) {
                                    // If no model was set, an empty list is appended, so the
                                    // adapter gets no items.
                                    finalList2 = ((ParentStoreActivity) getActivity()).productsAvailableModel.items;
                                }
                                ((ParentStoreAdapterTwo) mRecyclerView.getAdapter()).addItemsToAdapter(finalList2);
                            }else {
                                // On any status other than 200 the href goes back to its old value
                                // so the page can be retried.
                                lastSkilsHref = oldHrefPom;
                                // The error body is read as JSON; its "message" field is shown if
                                // present, otherwise a generic text. An error body that is not
                                // JSON throws, which the catch below prints.
                                JSONObject obj = new JSONObject(res.errorBody().string());

                                if (obj.has("message")) {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "An error has occurred.", Toast.LENGTH_SHORT).show();
                                }                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after every completed request, so the bar is hidden and paging can
                    // start again.
                    showHideProgressBar(false);
                    thereIsRequestInBackgraund = false;
                }

                @Override
                public Object backgroundTask() throws Exception {
                    // Errors are caught here, so onError is not reached for them, and onComplete
                    // receives null.
                    Response<Object> response = null;
                    try {
                        response = api.getNextHref(lastSkilsHref).execute();
                    } catch (Exception e) {
                        // Restores the state set before the request, so a failed call can be
                        // retried.
                        lastSkilsHref = oldHrefPom;
                        thereIsRequestInBackgraund = false;
                    }
                    return response;
                }
            });
        }
    }

    /**
     * The boolean is passed to the chosen listener unchanged.
     */
    @Override
    public void setProduct(ProductsAvailableModelClass product, boolean v) {
        // Purchase clicks from the adapter go to the current activity, rather than the one given
        // to newInstance, which may have been recreated.
        ProductBuyClickListener listener = getActivity() instanceof ProductBuyClickListener
                ? (ProductBuyClickListener) getActivity() : productClick;
        listener.setProduct(product,v);
    }
}
