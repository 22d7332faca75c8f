/*
 * Shows the challenges of the activity's current fan, fetched by username with the status
 * "ReadyForChallenger", in a RecyclerView backed by FreeStyleAdapterOne. The data lives on the
 * hosting FansUserInfoActivity: this fragment reuses freeStyleJoinModel when present, or else
 * fetches it and passes it to setFreeStyleJoinItems. A swipe refresh reloads the first page and
 * clears the paging state. loadMore follows page.nextHref, converts each page to a
 * FreeStyleJoinModel, and hands the adapter the accumulated allItemsJoin. The fields lastHref and
 * thereIsRequestInBackgraund, shared by these paths, keep page requests one at a time and stop a
 * link from being fetched twice.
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

import solderel.topya.Model.FreeStyleJoinModel;
import solderel.topya.R;
import solderel.topya.api.RestApi;
import solderel.topya.listeners.LoadMoreItemsInTheList;
import solderel.topya.player.freestyle.FreeStyleAdapterOne;
import solderel.topya.utils.BackgroundWorker;

/**
 * Must be hosted by FansUserInfoActivity, because every data access casts getActivity() to that
 * type.
 */
public class FansUserInfoFragment2 extends Fragment implements LoadMoreItemsInTheList {
    private static final String ARG_POSITION = "position";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Dialog dialogCreate;
    private int position;
    private FreeStyleAdapterOne mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressBar;
    private RestApi api;
    private ProgressBar bottomProgressBar;
    /**
     * Guard that is true while a next-page request runs; each completion path of loadMore sets it
     * back to false.
     */
    private boolean thereIsRequestInBackgraund = false;
    /**
     * Last next-page link requested; null means paging starts from the current first page, and
     * refresh resets it to null.
     */
    public String lastHref;

    /**
     * The position goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static FansUserInfoFragment2 newInstance(int position) {

        FansUserInfoFragment2 f = new FansUserInfoFragment2();

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only non-null when the fragment was built through newInstance.
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.global_recyclerview_simple, container, false);
        mRecyclerView = rootView.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        bottomProgressBar = rootView.findViewById(R.id.progressBarBottom);

        FreeStyleJoinModel list = new FreeStyleJoinModel();
        // Cached challenges on the activity are shown directly, without a network call or a
        // visible spinner.
        if (((FansUserInfoActivity)getActivity()).freeStyleJoinModel != null){
            list = ((FansUserInfoActivity)getActivity()).freeStyleJoinModel;
            mProgressBar.setVisibility(View.GONE);
            // refresh and pagination still need the api client
            api = new RestApi(getActivity());
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            api = new RestApi(getActivity());
            // The empty model is captured for the callback and used only if freeStyleJoinModel is
            // still null after setFreeStyleJoinItems.
            final FreeStyleJoinModel finalList = list;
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
                        Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                        // allItemsJoin is reset before the first page is passed to
                        // setFreeStyleJoinItems; loadMore appends pages without this reset.
                        try{
                            ((FansUserInfoActivity)getActivity()).allItemsJoin = new ArrayList<>();
                            ((FansUserInfoActivity)getActivity()).setFreeStyleJoinItems(res.body());
                            FreeStyleJoinModel finalList2 = finalList;
                            if (((FansUserInfoActivity)getActivity()).freeStyleJoinModel != null){
                                finalList2 = ((FansUserInfoActivity)getActivity()).freeStyleJoinModel;
                            }
                            // Passing this fragment lets the adapter call loadMore; the new
                            // adapter replaces the placeholder installed further down.
                            mAdapter = new FreeStyleAdapterOne(getActivity(), FansUserInfoFragment2.this ,finalList2);
                            mRecyclerView.setAdapter(mAdapter);
                            mProgressBar.setVisibility(View.GONE);
                        }catch(Exception e){}
                    }
                    @Override
                    public Object backgroundTask() throws Exception {
                        // Blocking Retrofit execute() on the worker thread; its Response becomes
                        // the result handed to onComplete.
                        return api.getChallengesOfUser(((FansUserInfoActivity)getActivity()).currentFan.username, "ReadyForChallenger").execute();
                    }
                });
            }});
        }

        // Installed right away on both branches, so cached or empty data shows until any
        // background fetch completes and swaps the adapter.
        mAdapter = new FreeStyleAdapterOne(getActivity(), FansUserInfoFragment2.this,list);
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
        // Repeats the first-page fetch; on success it also clears lastHref, and the refresh
        // indicator stops on both success and error.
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
                    Response<FreeStyleJoinModel> res = (Response<FreeStyleJoinModel>) result;
                    try{
                        ((FansUserInfoActivity)getActivity()).allItemsJoin = new ArrayList<>();
                        ((FansUserInfoActivity)getActivity()).setFreeStyleJoinItems(res.body());
                        // Clearing lastHref lets loadMore fetch the new first page's nextHref even
                        // if that link matches one requested earlier.
                        lastHref = null;
                        FreeStyleJoinModel finalList2 = new FreeStyleJoinModel();
                        if (((FansUserInfoActivity)getActivity()).freeStyleJoinModel != null){
                            finalList2 = ((FansUserInfoActivity)getActivity()).freeStyleJoinModel;
                        }
                        mAdapter = new FreeStyleAdapterOne(getActivity(), FansUserInfoFragment2.this ,finalList2);
                        mRecyclerView.setAdapter(mAdapter);
                    }catch(Exception e){}
                    // Placed after the try so the refresh indicator stops even if rebuilding the
                    // adapter throws.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                @Override
                public Object backgroundTask() throws Exception {
                    return api.getChallengesOfUser(((FansUserInfoActivity)getActivity()).currentFan.username , "ReadyForChallenger").execute();
                }
            });
        }});
    }

    //PAGINATION HANDLER
    public void showHideProgressBar(boolean show){
        // Catches failures such as bottomProgressBar still being null when this is called before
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
        // Setting the guard first means scroll events that arrive during a pending request are
        // ignored.
        if(thereIsRequestInBackgraund == false) {
            thereIsRequestInBackgraund = true;
            // A new request is made only when lastHref is null or differs, ignoring case, from the
            // activity's nextHref; otherwise the else branch just clears the guard.
            if (lastHref == null || !lastHref.equalsIgnoreCase(((FansUserInfoActivity) getActivity()).freeStyleJoinModel.page.nextHref)) {
                thereIsRequestInBackgraund = true;
                // Previous link saved so every failure path can restore it and a later scroll can
                // retry that page.
                final String oldHrefPom = lastHref;
                // Must be assigned before BackgroundWorker.run, since backgroundTask uses lastHref
                // as the URL.
                lastHref = ((FansUserInfoActivity) getActivity()).freeStyleJoinModel.page.nextHref;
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
                        // Null comes from backgroundTask catching the request failure. No items
                        // change; lastHref is restored and the spinner and guard are reset.
                        if (result != null) {
                            try {
                                // The untyped body from getNextHref is re-serialized with Gson and
                                // read back as a FreeStyleJoinModel.
                                Response<Object> res = (Response<Object>) result;
                                // Only a 200 response changes the list, and the adapter then
                                // receives the full allItemsJoin, not just the new page.
                                if (res.code() == 200) {
                                    ((FansUserInfoActivity) getActivity()).setFreeStyleJoinItems(new Gson().fromJson(new Gson().toJson(res.body()), FreeStyleJoinModel.class));
                                    ((FreeStyleAdapterOne) mRecyclerView.getAdapter()).changeItems(((FansUserInfoActivity) getActivity()).allItemsJoin);
                                } else {
                                    // Restored so the same nextHref is requested again on the next
                                    // scroll.
                                    lastHref = oldHrefPom;
                                    // Shows the JSON error body's "message" field if present; a
                                    // body that is not JSON throws into the catch below, which
                                    // also restores lastHref.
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
                        } else {
                            lastHref = oldHrefPom;
                        }
                        // Reached for null, success and error results alike, hiding the bottom
                        // spinner and releasing the guard.
                        showHideProgressBar(false);
                        thereIsRequestInBackgraund =  false;
                    }

                    @Override
                    public Object backgroundTask() throws Exception {
                        Response<Object> response = null;
                        try{
                            response = api.getNextHref(lastHref).execute();
                        }catch (Exception e){
                            // Catching the failure here hands null to onComplete, whose else
                            // branch restores lastHref; onError is not called for it.
                            thereIsRequestInBackgraund = false;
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
