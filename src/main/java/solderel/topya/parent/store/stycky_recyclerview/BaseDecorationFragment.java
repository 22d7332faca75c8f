/*
 * Shows a horizontal banner strip above a vertical product list, and leaves list setup and adapter
 * decoration to subclasses. Product data lives on the host, which is cast to ParentStoreActivity
 * throughout. The first load reuses the host's cached model or fetches one, and swipe-to-refresh
 * clears the host's accumulated items and fetches again. loadMore requests the page named by the
 * model's next link. Requests run through BackgroundWorker, whose onComplete or onError handlers
 * update the progress bars and call setAdapterAndDecor. An in-flight flag and the last requested
 * href keep paging to one request at a time and stop the same page being requested twice.
 */
package solderel.topya.parent.store.stycky_recyclerview;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.GlobalHomeBannerAdapter;
import solderel.topya.Model.HomeBannerModel;
import solderel.topya.Model.ProductsAvailableModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.listeners.OnItemClickListener;
import solderel.topya.parent.store.ParentStoreActivity;
import solderel.topya.utils.BackgroundWorker;

public abstract class BaseDecorationFragment extends Fragment implements LoadMoreItemsInTheList {

    private RecyclerView mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Centre progress bar shown during the first product load; the bottom bar below serves
     * refreshes started with a message and page loads.
     */
    public ProgressBar mProgressBar;
    private ProgressBar progressBar;
    private ProgressBar progressBarBanner;
    private RestApi api;

    private RecyclerView mRecyclerViewBanner;
    private RecyclerView.LayoutManager mLayoutManagerBanner;
    private GlobalHomeBannerAdapter mAdapterBanner;

    /**
     * Href of the most recently requested next page. It is null after a refresh, so paging
     * restarts from the new model's next link; loadMore compares it case-insensitively to skip
     * repeats.
     */
    public String lastSkilsHref;
    /**
     * Set while a page request is in flight so that overlapping loadMore calls return at once.
     */
    private boolean thereIsRequestInBackgraund = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.global_recyclerview_simple, container, false);

        RelativeLayout containrerBanner = view.findViewById(R.id.my_recycler_container_banner);

        containrerBanner.setVisibility(View.VISIBLE);
        mRecyclerViewBanner = (RecyclerView) view.findViewById(R.id.my_recycler_view_banner);
        progressBarBanner = view.findViewById(R.id.progressBarBanner);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerViewBanner.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManagerBanner = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerViewBanner.setLayoutManager(mLayoutManagerBanner);


        // Empty banner model used as placeholder adapter content until the banner request returns.
        HomeBannerModel itemBanner = new HomeBannerModel();

        api = new RestApi(getActivity());

        // The banner request finishes later. The placeholder adapter set below gives the strip
        // content straight away, and onComplete then replaces it with one built from the response.
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        // The banner spinner is hidden on both error and completion, so it does
                        // not stay visible after a failed request.
                        progressBarBanner.setVisibility(View.GONE);
                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // result is the Retrofit Response returned by backgroundTask. Any cast
                            // or adapter failure is printed and the placeholder adapter stays in
                            // place.
                            final Response<HomeBannerModel> res = (Response<HomeBannerModel>) result;

                            final HomeBannerModel finalItem = res.body();
                            mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), finalItem);
                            mRecyclerViewBanner.setAdapter(mAdapterBanner);
                            mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                }

                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progressBarBanner.setVisibility(View.GONE);

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getHomeBannerModel().execute();
                    }
                });
            }
        });

        mAdapterBanner = new GlobalHomeBannerAdapter(getActivity(), itemBanner);
        mRecyclerViewBanner.setAdapter(mAdapterBanner);

        mAdapterBanner.SetOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }

        });


        // setRecyclerViewList receives the list before onActivityCreated gives it a layout
        // manager, so subclasses should not rely on one there.
        mList = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarBottom);
        setRecyclerViewList(mList);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An empty message keeps the bottom progress bar hidden, since the swipe spinner
                // already shows progress.
                refreshRecyclerView("");

            }
        });

        return view;
    }


    /**
     * Reloads the first product page. A non-empty message only decides whether the bottom bar is
     * shown; its text is never displayed. On failure the error is toasted and an empty model is
     * passed to setAdapterAndDecor.
     */
    public void refreshRecyclerView(final String message) {


        if (!message.isEmpty()) {
            showHideProgressBar(true);
        }

        final ProductsAvailableModel finalItem = new ProductsAvailableModel();
        api.checkInternet(new Runnable() {
            @Override
            public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {

                        // The swipe spinner stops on both paths, so a failed refresh does not
                        // leave it running.
                        mSwipeRefreshLayout.setRefreshing(false);

                        if (!message.isEmpty()) {
                            showHideProgressBar(false);
                        }

                        try {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.getMessage() + "", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");

                        } catch (Exception e1) {
                            e.printStackTrace();
                        }
                        // Empty model, so the list is rebuilt with no rows instead of keeping
                        // stale ones.
                        setAdapterAndDecor(mList, finalItem);
                    }

                    @Override
                    public void onComplete(Object result) {
                        try {
                            // The host's accumulated item list is cleared before the new model is
                            // stored, so rows from earlier pages are dropped.
                            Response<ProductsAvailableModel> res = (Response<ProductsAvailableModel>) result;

                            ((ParentStoreActivity) getActivity()).allproductsFuturedAvailableModels.clear();
                            ((ParentStoreActivity) getActivity()).setProductsFuturedAvailableModel(res.body());
                            // Reset so the next loadMore treats the new model's next link as not
                            // yet requested.
                            lastSkilsHref = null;
                            ProductsAvailableModel finalItem = ((ParentStoreActivity) getActivity()).productsFuturedAvailableModel;
                            setAdapterAndDecor(mList, finalItem);

                            if (!message.isEmpty()) {
                                showHideProgressBar(false);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        return api.getproductsAvailable(true).execute();
                    }
                });
            }
        });


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


        // Runs after onCreateView, so mList is already bound and setRecyclerViewList has already
        // seen it.
        mList.setHasFixedSize(true);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));
        final ProductsAvailableModel item = new ProductsAvailableModel();
        final ProductsAvailableModel finalItem;

        // A model already held by the host is shown without a request; otherwise the centre bar
        // stays visible until the fetch completes or fails.
        if (((ParentStoreActivity) getActivity()).productsFuturedAvailableModel != null) {
            finalItem = ((ParentStoreActivity) getActivity()).productsFuturedAvailableModel;
            mProgressBar.setVisibility(View.GONE);
            setAdapterAndDecor(mList, finalItem);
        } else {
            finalItem = item;
            mProgressBar.setVisibility(View.VISIBLE);
            api.checkInternet(new Runnable() {
                @Override
                public void run() {
                    BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                        @Override
                        public void onError(Exception e) {
                            try {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), e.getMessage() + "", Toast.LENGTH_LONG).show();
                                Log.d("comp", "err");
                                mProgressBar.setVisibility(View.GONE);

                            } catch (Exception e1) {
                                e.printStackTrace();
                            }
                            // On failure the empty model from above is passed, so the list still
                            // gets an adapter.
                            setAdapterAndDecor(mList, finalItem);
                        }

                        @Override
                        public void onComplete(Object result) {
                            try {
                                // The response body is stored on the host first and then read
                                // back, so the list shows whatever
                                // setProductsFuturedAvailableModel keeps.
                                Response<ProductsAvailableModel> res = (Response<ProductsAvailableModel>) result;

                                ((ParentStoreActivity) getActivity()).setProductsFuturedAvailableModel(res.body());
                                ProductsAvailableModel finalItem = ((ParentStoreActivity) getActivity()).productsFuturedAvailableModel;
                                setAdapterAndDecor(mList, finalItem);
                                mProgressBar.setVisibility(View.GONE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public Object backgroundTask() throws Exception {
                            return api.getproductsAvailable(true).execute();
                        }
                    });
                }
            });

        }


    }

    /**
     * Called from onCreateView with the bound product list, before any data has arrived.
     */
    protected abstract void setRecyclerViewList(RecyclerView list);

    /**
     * Called with the host's model after each load, or with an empty model when an initial or
     * refresh load fails.
     */
    protected abstract void setAdapterAndDecor(RecyclerView list, ProductsAvailableModel finalItem);

    /**
     * Toggles the bottom progress bar. Any exception, such as progressBar being null because
     * onCreateView has not run yet, is printed and ignored.
     */
    public void showHideProgressBar(boolean b) {
        try {
            if (b) {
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

        // The loadedUntil argument is unused. The page to fetch comes from the host model's
        // page.nextHref.
        if (!thereIsRequestInBackgraund) {
            thereIsRequestInBackgraund = true;


            ProductsAvailableModel current = ((ParentStoreActivity) getActivity()).productsFuturedAvailableModel;
            // A null model, null page or null next link all give null, which ends paging.
            String nextHref = current != null && current.page != null ? current.page.nextHref : null;
            // skip when there is no next page link or it was already requested
            if (nextHref == null || nextHref.equalsIgnoreCase(this.lastSkilsHref)) {
                // The flag is cleared before returning; otherwise every later loadMore would be
                // blocked.
                thereIsRequestInBackgraund = false;
                return;
            } else {
                // The previous href is kept for rollback. For example, with lastSkilsHref p2 and
                // nextHref p3, lastSkilsHref becomes p3. If p3 gets a 500 response, it reverts to
                // p2, and the next loadMore asks for p3 again.
                String oldHrefPom = this.lastSkilsHref;
                try {
                    if (((ParentStoreActivity) getActivity()).productsFuturedAvailableModel.page != null) {
                        if (((ParentStoreActivity) getActivity()).productsFuturedAvailableModel.page.nextHref != null) {
                            this.lastSkilsHref = ((ParentStoreActivity) getActivity()).productsFuturedAvailableModel.page.nextHref;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showHideProgressBar(true);

                // Unlike the first load and refresh, paging does not go through api.checkInternet
                // first.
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
                    public void onComplete(Object result) {

                        // backgroundTask returns null when the call throws; then only the progress
                        // bar and the flag are reset below.
                        if (result != null) {
                            try {
                                Response<Object> res = (Response<Object>) result;

                                // On 200 the body, typed only as Object, is serialized back to
                                // JSON with Gson and parsed into a ProductsAvailableModel before
                                // being stored on the host.
                                if (res.code() == 200) {

                                    ((ParentStoreActivity) getActivity()).setProductsFuturedAvailableModel(new Gson().fromJson(new Gson().toJson(res.body()), ProductsAvailableModel.class));


                                    // Empty fallback used if the host holds no model after
                                    // storing.
                                    ProductsAvailableModel finalList2 = new ProductsAvailableModel();
                                    if (((ParentStoreActivity) getActivity()).productsFuturedAvailableModel != null) {
                                        finalList2 = ((ParentStoreActivity) getActivity()).productsFuturedAvailableModel;
                                        // Items are replaced by the host's
                                        // allproductsFuturedAvailableModels, the list that refresh
                                        // clears. The adapter therefore gets that list rather than
                                        // only this page's items.
                                        finalList2.items = ((ParentStoreActivity) getActivity()).allproductsFuturedAvailableModels;
                                    }

                                    setAdapterAndDecor(mList, finalList2);


                                } else {
                                    // Rolled back so the same page can be requested again.
                                    lastSkilsHref = oldHrefPom;

                                    // The error body is parsed as JSON and its message field is
                                    // shown, otherwise a generic text; parse failures fall to the
                                    // catch below.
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
                        }
                        // These two steps run after the try on every completion, including a null
                        // result or a caught exception, so the bottom bar and in-flight flag are
                        // reset.
                        showHideProgressBar(false);

                        thereIsRequestInBackgraund = false;

                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        // Exceptions from the call are caught here rather than reaching onError.
                        // The href and flag are reset and null is returned to onComplete.
                        Response<Object> response = null;

                        try {
                            response = api.getNextHref(lastSkilsHref).execute();
                        } catch (Exception e) {
                            lastSkilsHref = oldHrefPom;
                            thereIsRequestInBackgraund = false;
                        }

                        return response;
                    }
                });

            }


        }

    }


}
