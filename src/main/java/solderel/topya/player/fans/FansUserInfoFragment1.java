/*
 * Shows the fan list of the activity's current fan in a RecyclerView, reading and writing its data
 * through the hosting FansUserInfoActivity rather than holding its own copy. When the view is
 * created it reuses the activity's fansOf if set; otherwise it fetches the list through RestApi
 * inside checkInternet and BackgroundWorker, then installs a FansAdapter2. A swipe refresh repeats
 * the first-page fetch and restarts pagination. loadMore, reached from the adapter through
 * LoadMoreItemsInTheList, follows page.nextHref and passes each new page to setFansItems. The
 * fields lastHref and thereIsRequestInBackgraund are shared by these paths so that only one page
 * request runs at a time and a link already requested is skipped.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Response;

import solderel.topya.Model.FansOfModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.utils.BackgroundWorker;

/**
 * Must be hosted by FansUserInfoActivity: every data access casts getActivity() to it, so any
 * other host throws ClassCastException.
 */
public class FansUserInfoFragment1 extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Dialog dialogCreate;
    private int position;
    private FansAdapter2 mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RestApi api;
    private ProgressBar bottomProgressBar;
    /**
     * True while a next-page request is outstanding; loadMore ignores calls while it is set, and
     * each completion path clears it.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * The next-page link most recently requested; loadMore compares it with the activity's current
     * page.nextHref so the same page is not fetched twice, and refresh sets it to null so paging
     * starts over.
     */
    public String lastHref;

    /**
     * Stores position in the arguments Bundle so it survives the framework recreating the fragment
     * through the no-argument constructor.
     */
    public static FansUserInfoFragment1 newInstance(int position) {

        FansUserInfoFragment1 f = new FansUserInfoFragment1();

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was created by newInstance.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        final ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        bottomProgressBar = rootView.findViewById(R.id.progressBarBottom);

        FansOfModel list = new FansOfModel();
        // With data already cached on the activity, no network call is made and the spinner is
        // hidden at once.
        if (((FansUserInfoActivity)getActivity()).fansOf != null){
            list = ((FansUserInfoActivity)getActivity()).fansOf;
            mProgressBar.setVisibility(View.GONE);
            // refresh and pagination still need the api client
            api = new RestApi(getActivity());
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // Captures the empty model for the callback; it is used only if fansOf is still null
            // after setFansItems.
            final FansOfModel finalList = list;
            api.checkInternet(new Runnable() {@Override public void run() {
                BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                    @Override
                    public void onError(Exception e) {
                        mProgressBar.setVisibility(View.GONE);
                        try {e.printStackTrace();
                            Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                            Log.d("comp", "err");
                        } catch (Exception ex) {}};
                    @Override
                    public void onComplete(final Object result) {
                        Response<FansOfModel> res = (Response<FansOfModel>) result;
                        // allFansOf is reset before setFansItems receives the first page; the
                        // loadMore path calls setFansItems without this reset.
                        try{
                            ((FansUserInfoActivity)getActivity()).allFansOf = new ArrayList<>();
                            ((FansUserInfoActivity)getActivity()).setFansItems(res.body());
                            FansOfModel finalList2 = finalList;
                            if (((FansUserInfoActivity)getActivity()).fansOf != null){
                                finalList2 = ((FansUserInfoActivity)getActivity()).fansOf;
                            }
                            // The adapter gets this fragment so it can call loadMore; this adapter
                            // replaces the placeholder one installed below.
                            mAdapter = new FansAdapter2(getActivity(), FansUserInfoFragment1.this ,finalList2);
                            mRecyclerView.setAdapter(mAdapter);
                            mProgressBar.setVisibility(View.GONE);
                        }catch(Exception e){}
                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        // Runs on the worker thread; Retrofit's execute() is synchronous, so its
                        // Response is what onComplete receives.
                        return api.getFansOfUser(((FansUserInfoActivity)getActivity()).currentFan.getUserId()).execute();
                    }
                });
            }});
        }

        // Runs on both branches straight away, so the list shows cached or empty data while any
        // fetch is still in flight.
        mAdapter = new FansAdapter2(getActivity(), FansUserInfoFragment1.this,list);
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

    private void refreshRecyclerView() {
        // Same fetch as the first load, but completion also clears lastHref and always stops the
        // refresh indicator.
        api.checkInternet(new Runnable() {@Override public void run() {
            BackgroundWorker.run(getActivity(), "", new BackgroundWorker.TaskHandler() {
                @Override
                public void onError(Exception e) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    try {e.printStackTrace();
                        Toast.makeText(getActivity(), "Something went wrong User Detail..", Toast.LENGTH_LONG).show();
                        Log.d("comp", "err");
                    } catch (Exception ex) {}};
                @Override
                public void onComplete(final Object result) {
                    Response<FansOfModel> res = (Response<FansOfModel>) result;
                    try{
                        ((FansUserInfoActivity)getActivity()).allFansOf = new ArrayList<>();
                        ((FansUserInfoActivity)getActivity()).setFansItems(res.body());
                        // Cleared so loadMore will request the new first page's nextHref even if
                        // that link was requested before.
                        lastHref = null;
                        FansOfModel finalList2 = new FansOfModel();
                        if (((FansUserInfoActivity)getActivity()).fansOf != null){
                            finalList2 = ((FansUserInfoActivity)getActivity()).fansOf;
                        }
                        mAdapter = new FansAdapter2(getActivity(), FansUserInfoFragment1.this ,finalList2);
                        mRecyclerView.setAdapter(mAdapter);
                    }catch(Exception e){}
                    // Outside the try so the refresh indicator stops even when updating the list
                    // throws.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                @Override
                public Object backgroundTask() throws Exception {
                    return api.getFansOfUser(((FansUserInfoActivity)getActivity()).currentFan.getUserId()).execute();
                }
            });
        }});
    }

    //PAGINATION HANDLER
    public void showHideProgressBar(boolean show){
        // Exceptions are caught, for example bottomProgressBar being null if this runs before
        // onCreateView.
        try {
            if (show) {
                bottomProgressBar.setVisibility(View.VISIBLE);
            } else {
                bottomProgressBar.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void loadMore(String loadedUntil) {
        // The guard is set before any check, so a second scroll event arriving during this call
        // returns at once.
        if(thereIsRequestInBackgraund == false) {
            thereIsRequestInBackgraund = true;
            // Proceeds only if nothing was requested yet or the activity's nextHref differs,
            // ignoring case, from the last link requested; when the two match, the else branch
            // only clears the guard.
            if (lastHref == null || !lastHref.equalsIgnoreCase(((FansUserInfoActivity) getActivity()).fansOf.page.nextHref)) {
                thereIsRequestInBackgraund = true;
                // Keeps the previous link so that error paths can roll lastHref back, letting a
                // later scroll retry the same page.
                final String oldHrefPom = lastHref;
                // Set before the worker starts because backgroundTask reads lastHref as the URL to
                // fetch.
                lastHref = ((FansUserInfoActivity) getActivity()).fansOf.page.nextHref;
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
                        } catch (Exception ex) {
                        }
                        ;
                    }

                    @Override
                    public void onComplete(final Object result) {
                        if (result != null) {
                            try {
                                // The body arrives untyped from getNextHref, so it is serialized
                                // back to JSON with Gson and parsed as a FansOfModel.
                                Response<Object> res = (Response<Object>) result;
                                // Only HTTP 200 adds items; the adapter is then given the
                                // activity's whole allFansOf list, not only the new page.
                                if (res.code() == 200) {
                                    ((FansUserInfoActivity) getActivity()).setFansItems(new Gson().fromJson(new Gson().toJson(res.body()), FansOfModel.class));
                                    ((FansAdapter2) mRecyclerView.getAdapter()).changeItems(((FansUserInfoActivity) getActivity()).allFansOf);
                                } else {
                                    // Rolled back so the same nextHref can be requested again.
                                    lastHref = oldHrefPom;
                                    // The error body is read as JSON and its "message" field is
                                    // shown when present; a body that is not JSON throws into the
                                    // catch below, which also rolls back.
                                    JSONObject obj = new JSONObject(res.errorBody().string());
                                    if(obj.has("message")){
                                        Toast.makeText(getActivity(),obj.getString("message"),Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(getActivity(),"An error has occurred.",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }catch (Exception e){
                                lastHref = oldHrefPom;
                                e.printStackTrace();
                            }
                        }
                        // Runs for every result, including null, so the bottom spinner is hidden
                        // and the guard is cleared.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund =  false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> response = null;
                        try{
                            response = api.getNextHref(lastHref).execute();
                        }catch (Exception e){
                            // A request failure is caught here, so onComplete receives null and
                            // onError is not called.
                            thereIsRequestInBackgraund = false;
                            lastHref = oldHrefPom;
                        }
                        return response;
                    }
                });
            } else {
                thereIsRequestInBackgraund = false;
            }
        }
    }
}
